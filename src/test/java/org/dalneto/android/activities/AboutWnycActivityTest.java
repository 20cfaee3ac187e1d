package org.dalneto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import org.dalneto.android.R;
import org.dalneto.android.services.AudioPlayerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutWnycActivityTest {

    /** What a device does when the player service is not running: binding to it connects nothing. */
    static void noPlayerRunning() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
    }

    @Test
    public void showsTitleVersionAndDescriptionAndBackClosesIt() {
        noPlayerRunning();
        AboutWnycActivity activity = Robolectric.buildActivity(AboutWnycActivity.class).setup().get();

        assertEquals(activity.getString(R.string.toolbar_about_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("3.0.12", ((TextView) activity.findViewById(R.id.version_number)).getText().toString());
        assertEquals(activity.getString(R.string.about_description),
                ((TextView) activity.findViewById(R.id.wnyc_description)).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
