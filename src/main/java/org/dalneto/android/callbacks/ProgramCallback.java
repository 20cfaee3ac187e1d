/*
 * Shows a program, passing the image view for a shared transition.
 */
package org.dalneto.android.callbacks;

import android.widget.ImageView;

import org.dalneto.android.models.Program;

public interface ProgramCallback {
    void showProgram(Program program, ImageView sharedImageView);
}
