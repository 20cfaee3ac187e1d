/*
 * Runs a sleep timer end to end: a live stream plays in the player service, the player screen
 * opens the timer screen, and the timer screen sets and starts a countdown. Playback's tick
 * advances time, so the timer and the player countdown are checked minute by minute until playback
 * pauses at zero. The service stays shared by both screens for the whole test.
 */
package org.dalneto.android.activities;

import static org.dalneto.android.services.Playback.createService;
import static org.dalneto.android.services.Playback.deliverStart;
import static org.dalneto.android.services.Playback.liveStream;
import static org.dalneto.android.services.Playback.mediaInfo;
import static org.dalneto.android.services.Playback.requested;
import static org.dalneto.android.services.Playback.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.dalneto.android.R;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.net.Station;
import org.dalneto.android.services.AudioPlayerService;
import org.dalneto.android.services.Playback;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerActivityTest {

    @Rule public final Station station = new Station();

    @After
    public void destroyServices() {
        // Services built through Playback are torn down after each test, so none carries over into
        // the next.
        Playback.destroyServices();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Idling before and after the click runs the work queued before the click and the work the
        // click posts.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timerIsSetRunsOnThePlayerScreenAndPausesPlaybackAtZero() throws Exception {
        LiveStream stream = liveStream("station-fm");
        // Registers media info for the stream's requested URL, so that the shadow player can
        // prepare it as a live stream.
        mediaInfo(requested(stream.getStreamURL()), Playback.LIVE);
        ServiceController<AudioPlayerService> service = createService();
        StreamingActivity player = Robolectric.buildActivity(StreamingActivity.class,
                new Intent().putExtra("liveStreamUrl", stream)).setup().get();
        // The start command is delivered after the player screen exists, so the screen sees the
        // service start playing.
        deliverStart(service);

        click(player, R.id.sleep_timer_button);
        // Lets delayed main-thread work up to one second run, so the timer screen has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        // The timer starts at 30 and moves in steps of 5: minus gives 25, plus then minus returns
        // to 25, and reset restores 30.
        assertEquals("30", text(timer, R.id.timer_count_mins));
        click(timer, R.id.minus_button);
        assertEquals("25", text(timer, R.id.timer_count_mins));
        click(timer, R.id.plus_button);
        click(timer, R.id.minus_button);
        assertEquals("25", text(timer, R.id.timer_count_mins));
        click(timer, R.id.reset_button);
        assertEquals("30", text(timer, R.id.timer_count_mins));
        for (int i = 0; i < 5; i++) {
            click(timer, R.id.minus_button);
        }
        // Five steps of 5 down from 30 reach 5, the lowest value, where the minus button is
        // disabled.
        assertEquals("5", text(timer, R.id.timer_count_mins));
        assertFalse(timer.findViewById(R.id.minus_button).isEnabled());

        click(timer, R.id.start_stop_button);
        assertEquals(timer.getString(R.string.sleep_timer_stop), text(timer, R.id.start_stop_button));
        // One minute of ticks lowers the timer to 4 and makes the player screen show 4:00, while
        // playback goes on.
        tick(60000);
        assertEquals("4", text(timer, R.id.timer_count_mins));
        assertEquals(player.getString(R.string.formatted_time, "4", "00"), text(player, R.id.timer_countdown));
        assertTrue(service.get().isPlayerPlaying());

        // A further 241 s brings the total to 301 s, just past the five minutes set, so playback
        // pauses, the player hides its countdown and the button reads start again.
        tick(241000);
        assertFalse(service.get().isPlayerPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.timer_countdown).getVisibility());
        assertEquals(timer.getString(R.string.sleep_timer_start), text(timer, R.id.start_stop_button));

        // Starting again shows the countdown on the player screen.
        click(timer, R.id.start_stop_button);
        assertEquals(View.VISIBLE, player.findViewById(R.id.timer_countdown).getVisibility());
        Thread.sleep(1600); // the button ignores a second click within 1.5 s
        // After the pause, this second click stops the timer and hides the countdown.
        click(timer, R.id.start_stop_button);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.timer_countdown).getVisibility());
    }
}
