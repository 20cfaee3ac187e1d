package org.dalneto.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.dalneto.android.services.AudioPlayerService;
import org.robolectric.RuntimeEnvironment;

/** What the screen tests share. */
class Screens {

    /** What a device does when the player service is not running: binding to it connects nothing. */
    static void noPlayerRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // With the component unbindable, bindService connects nothing, so screens run as if no
        // player were active.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
    }
}
