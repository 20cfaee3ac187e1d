/*
 * Checks that the about screen shows its toolbar title, version number and description text, and
 * that the toolbar's back button finishes the activity; Screens.noPlayerRunning() is called before
 * the activity is built.
 */
package org.dalneto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.dalneto.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutWnycActivityTest {

    @Test
    public void showsTitleVersionAndDescriptionAndBackClosesIt() {
        Screens.noPlayerRunning();
        AboutWnycActivity activity = Robolectric.buildActivity(AboutWnycActivity.class).setup().get();

        assertEquals(activity.getString(R.string.toolbar_about_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("3.0.12", ((TextView) activity.findViewById(R.id.version_number)).getText().toString());
        assertEquals(activity.getString(R.string.about_description),
                ((TextView) activity.findViewById(R.id.wnyc_description)).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button has no id to look it up by, so every ImageButton child of the
        // toolbar is clicked; any one of them finishing the screen passes the last assertion.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
