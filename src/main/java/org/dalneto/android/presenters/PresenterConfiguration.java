package org.dalneto.android.presenters;

/** Handed by the MVP base classes to createPresenter and on to the presenters. */
public class PresenterConfiguration {
}
