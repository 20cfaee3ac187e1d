/*
 * Lets a screen hand out the view drawn under its toolbar.
 */
package org.dalneto.android;

import android.view.View;

public interface ToolbarHost {
    View getToolbarBottomRule();
}
