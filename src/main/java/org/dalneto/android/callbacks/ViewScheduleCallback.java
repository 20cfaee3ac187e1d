package org.dalneto.android.callbacks;

/** Implemented by the activity that hosts ListenFragment; no method is called through it. */
public interface ViewScheduleCallback {
}
