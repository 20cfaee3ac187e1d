package org.dalneto.android.activities;

import static org.dalneto.android.services.Playback.createService;
import static org.dalneto.android.services.Playback.deliverStart;
import static org.dalneto.android.services.Playback.lastPlayer;
import static org.dalneto.android.services.Playback.liveStream;
import static org.dalneto.android.services.Playback.mediaInfo;
import static org.dalneto.android.services.Playback.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.net.Station;
import org.dalneto.android.services.AudioPlayerService;
import org.dalneto.android.services.Playback;
import org.dalneto.android.stubs.station.StationServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StreamingActivityTest {

    private StationServer server;
    private final List<OttoEvent.PlaybackStatusEvent> statuses = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = Station.start();
        Playback.recordPlayers();
        WnycApplication.BUS.register(this);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Subscribe
    public void playbackStatus(OttoEvent.PlaybackStatusEvent event) {
        statuses.add(event);
    }

    private static String text(StreamingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void liveStreamPlaysInTheServiceWithItsNotificationAndToggles() throws Exception {
        LiveStream stream = liveStream("station-fm");
        mediaInfo(requested(stream.getStreamURL()), Playback.LIVE);
        ServiceController<AudioPlayerService> service = createService();
        StreamingActivity activity = Robolectric.buildActivity(StreamingActivity.class,
                new Intent().putExtra("liveStreamUrl", stream)).setup().get();
        deliverStart(service);

        assertTrue(service.get().isPlayerPlaying());
        assertEquals(requested(stream.getStreamURL()), lastPlayer.getDataSource());
        OttoEvent.PlaybackStatusEvent last = statuses.get(statuses.size() - 1);
        assertTrue(last.isPlaying());
        assertEquals("station-fm", last.getLiveStream().getSlug());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Station FM", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(stream.getLiveStreamInformation().getCurrentShow().getShowTitle(), text(activity, R.id.program_title_text));
        assertTrue(text(activity, R.id.episode_date_text).contains("Station FM"));

        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(service.get().isPlayerPlaying());
        assertEquals(activity.getString(R.string.press_play_to_resume), text(activity, R.id.progress_bar_text_end));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(service.get().isPlayerPlaying());

        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
