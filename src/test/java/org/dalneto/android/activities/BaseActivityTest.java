/*
 * Tests behaviour shared by the app's screens, using AboutWnycActivity as the screen: the
 * no-internet bar following connectivity broadcasts and the network state at start, and the
 * equalizer following playback status events posted on WnycApplication.BUS. Each test sets up the
 * player service binding before building the activity, either to a service created by Robolectric
 * or through Screens.noPlayerRunning(). Network changes are made on the shadow ConnectivityManager
 * and only take effect once a CONNECTIVITY_ACTION broadcast is sent and the main looper is idled.
 */
package org.dalneto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.dalneto.android.R;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.services.AudioPlayerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets what ConnectivityManager reports as the active network; null means no network at all.
     */
    private void setActiveNetwork(NetworkInfo networkInfo) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(networkInfo);
    }

    @Test
    public void connectivityChangeShowsAndHidesTheNoInternetBar() {
        // the player service registers NetworkChangeReceiver; the screen binds to the running service
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // From here on, binding to AudioPlayerService hands back this service's binder, which is
        // how activity.playerService comes to equal the created service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        AboutWnycActivity activity = Robolectric.buildActivity(AboutWnycActivity.class).setup().get();
        View bar = activity.findViewById(R.id.no_internet_snackbar);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(service, activity.playerService);

        setActiveNetwork(null);
        // Broadcasts are delivered on the main looper, so it must be idled before the bar's
        // visibility is read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void screenOpenedOfflineShowsTheNoInternetBar() {
        Screens.noPlayerRunning();
        setActiveNetwork(null);
        AboutWnycActivity activity = Robolectric.buildActivity(AboutWnycActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_snackbar).getVisibility());
    }

    @Test
    public void equalizerFollowsPlaybackStatus() {
        Screens.noPlayerRunning();
        AboutWnycActivity activity = Robolectric.buildActivity(AboutWnycActivity.class).setup().get();
        View firstBar = activity.equalizerView.getChildAt(0);
        assertEquals(View.GONE, activity.equalizerView.getVisibility());

        // The assertions come right after each post with no idling, so the activity's subscriber
        // has to run during the post itself.
        WnycApplication.BUS.post(status(true, true));
        assertEquals(View.VISIBLE, activity.equalizerView.getVisibility());
        // Playing animates the bars; alive but not playing keeps the equalizer shown with no
        // animation; not alive hides it.
        assertNotNull(firstBar.getAnimation());

        WnycApplication.BUS.post(status(true, false));
        assertEquals(View.VISIBLE, activity.equalizerView.getVisibility());
        assertNull(firstBar.getAnimation());

        WnycApplication.BUS.post(status(false, false));
        assertEquals(View.GONE, activity.equalizerView.getVisibility());
    }

    /**
     * Only the first and fourth arguments vary between the calls; every other argument is fixed at
     * false, zero or null.
     */
    private static OttoEvent.PlaybackStatusEvent status(boolean alive, boolean playing) {
        return new OttoEvent.PlaybackStatusEvent(alive, false, false, playing, 0, 0, 0, null, null, null);
    }
}
