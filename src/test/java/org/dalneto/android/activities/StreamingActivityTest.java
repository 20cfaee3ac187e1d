/*
 * Plays live streams and on-demand episodes through the player service and checks the player
 * screen against them. Playback helpers fix what the shadow media player returns for each
 * requested URL, build the service, deliver its start command after the screen exists, and advance
 * time with tick. setUp records every player that is created and subscribes this test to the event
 * bus, so the playback status events the service posts collect in statuses. The tests cover live
 * play and toggling, on-demand progress, skips and history, queue advance, save, unsave and share,
 * and a stream that cannot be opened.
 */
package org.dalneto.android.activities;

import static org.dalneto.android.services.Playback.createService;
import static org.dalneto.android.services.Playback.deliverStart;
import static org.dalneto.android.services.Playback.downloaded;
import static org.dalneto.android.services.Playback.episodes;
import static org.dalneto.android.services.Playback.lastPlayer;
import static org.dalneto.android.services.Playback.liveStream;
import static org.dalneto.android.services.Playback.mediaInfo;
import static org.dalneto.android.services.Playback.requested;
import static org.dalneto.android.services.Playback.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.R;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.database.loaders.ListeningHistoryLoader;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.net.Station;
import org.dalneto.android.services.AudioPlayerService;
import org.dalneto.android.services.DeleteDownloadedEpisodeService;
import org.dalneto.android.services.WnycEpisodeDownloaderService;
import org.dalneto.android.services.Playback;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.dalneto.android.views.ConfirmationDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StreamingActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public final Station station = new Station();
    /**
     * Every playback status event posted on the bus during a test, in order; it is filled by
     * playbackStatus.
     */
    private final List<OttoEvent.PlaybackStatusEvent> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        // Records each player created from now on, so lastPlayer can give its data source and
        // position.
        Playback.recordPlayers();
        WnycApplication.BUS.register(this);
    }

    @After
    public void tearDown() {
        Playback.destroyServices();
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
        // Without media info for the requested URL, the shadow player would not know how to
        // prepare this stream.
        mediaInfo(requested(stream.getStreamURL()), Playback.LIVE);
        ServiceController<AudioPlayerService> service = createService();
        StreamingActivity activity = Robolectric.buildActivity(StreamingActivity.class,
                new Intent().putExtra("liveStreamUrl", stream)).setup().get();
        // The start command is delivered only after the screen has been set up.
        deliverStart(service);

        assertTrue(service.get().isPlayerPlaying());
        assertEquals(requested(stream.getStreamURL()), lastPlayer.getDataSource());
        // Only the latest status event counts; it must report playing and name the stream that was
        // started.
        OttoEvent.PlaybackStatusEvent last = statuses.get(statuses.size() - 1);
        assertTrue(last.isPlaying());
        assertEquals("station-fm", last.getLiveStream().getSlug());
        // The service runs in the foreground, and the station name is the notification title.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Station FM", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(stream.getLiveStreamInformation().getCurrentShow().getShowTitle(), text(activity, R.id.program_title_text));
        assertTrue(text(activity, R.id.episode_date_text).contains("Station FM"));
        // a player holding neither a stream nor an episode leaves the live screen's stream in place
        WnycApplication.BUS.post(new OttoEvent.PlaybackStatusEvent(true, false, false, true, 0, 0, 0, null, null, null));
        assertTrue(text(activity, R.id.episode_date_text).contains("Station FM"));

        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(service.get().isPlayerPlaying());
        // When paused, the end text tells the user to press play.
        assertEquals(activity.getString(R.string.press_play_to_resume), text(activity, R.id.progress_bar_text_end));
        // Runs the work posted by the first toggle before the second one.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(service.get().isPlayerPlaying());

        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.close_button).performClick();
        // Closing posts delayed work, so the looper runs one second ahead before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    private StreamingActivity onDemand(Episode episode) {
        // The flag and the episode extra make the screen play on demand instead of a live stream.
        return Robolectric.buildActivity(StreamingActivity.class, new Intent()
                .putExtra("isOnDemandProgram", true).putExtra("episode", episode)).setup().get();
    }

    private static void click(StreamingActivity activity, int id) {
        // Idles before and after so posted work runs both ahead of the click and after it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onDemandEpisodeShowsProgressSkipsByFifteenSecondsAndWritesHistory() throws Exception {
        // The first city-desk episode is stored as a local download of 60000 ms in the temporary
        // folder.
        Episode episode = downloaded(episodes("city-desk").get(0), tmp.getRoot(), 60000);
        ServiceController<AudioPlayerService> service = createService();
        StreamingActivity activity = onDemand(episode);
        deliverStart(service);
        assertTrue(service.get().isPlayerPlaying());
        assertEquals("City Desk", text(activity, R.id.program_title_text));
        assertEquals("Council passes the budget", text(activity, R.id.episode_title_text));

        tick(6000);
        // 6000 of 60000 ms is 10 percent of the progress bar.
        assertEquals(10, ((ProgressBar) activity.findViewById(R.id.streaming_progressbar)).getProgress());
        assertEquals(DateUtils.getAudioProgressText(activity, 6000), text(activity, R.id.progress_bar_text_start));

        // Skip forward adds 15 s, from 6000 to 21000 ms, and skip backward returns it to 6000.
        click(activity, R.id.skip_forward);
        assertEquals(21000, lastPlayer.getCurrentPositionRaw());
        click(activity, R.id.skip_backward);
        assertEquals(6000, lastPlayer.getCurrentPositionRaw());

        // Pausing writes a listening-history entry, which the loader below reads back.
        click(activity, R.id.play_pause);
        assertFalse(service.get().isPlayerPlaying());
        ListeningHistoryLoader history = new ListeningHistoryLoader(activity);
        // A no-op listener, so deliverResult has somewhere to hand the cursor.
        history.registerListener(0, (loader, cursor) -> { });
        history.startLoading();
        // Loads and delivers again on each wait step, until the entry written by the pause shows
        // up.
        Station.idleUntil(() -> {
            history.deliverResult(history.loadInBackground());
            return !history.getEntries().isEmpty();
        });
        assertEquals("1003", history.getEntries().get(0).getEpisode().getId());
    }

    @Test
    public void nextQueuedEpisodePlaysWhenTheEpisodeEnds() throws Exception {
        List<Episode> episodes = episodes("city-desk");
        // The first episode lasts 2000 ms locally; the next one has media info of 1000 ms at its
        // audio URL.
        Episode first = downloaded(episodes.get(0), tmp.getRoot(), 2000);
        Episode next = episodes.get(1);
        mediaInfo(requested(next.getEpisodeAttributes().getAudio()), 1000);
        // The queue holds only the next episode, so it is the one played when the first ends.
        PlaybackQueueManager.getInstance().setEpisodeQueue(Collections.singletonList(next));
        ServiceController<AudioPlayerService> service = createService();
        StreamingActivity activity = onDemand(first);
        deliverStart(service);

        // 2500 ms runs past the 2000 ms end, so the service has moved on to 1002, is playing it
        // and has updated the screen's title.
        tick(2500);
        assertEquals("1002", service.get().getEpisode().getId());
        assertTrue(service.get().isPlayerPlaying());
        assertEquals("Subway delays explained", text(activity, R.id.episode_title_text));
    }

    @Test
    public void saveStartsTheDownloadUnsavingItAsksFirstAndShareOffersTheText() throws Exception {
        Episode episode = episodes("city-desk").get(1);
        // No player service connects, so saving and sharing are tested on the screen alone.
        Screens.noPlayerRunning();
        // Auto-download is turned on and the storage permission granted, which the save must have
        // in order to start the downloader service.
        WnycSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).updateAutoDownloadStatus(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StreamingActivity activity = onDemand(episode);

        click(activity, R.id.save_view);
        assertTrue(episode.isSaved());
        assertEquals(activity.getString(R.string.saved), text(activity, R.id.save_text));
        assertEquals(activity.getString(R.string.saved_episode_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(WnycEpisodeDownloaderService.class.getName(), lastStartedService().getComponent().getClassName());

        // A second click on a saved episode asks first: the episode stays saved until the delete
        // dialog is confirmed.
        click(activity, R.id.save_view);
        assertTrue(episode.isSaved());
        ConfirmationDialog dialog = (ConfirmationDialog) activity.getSupportFragmentManager().findFragmentByTag("deleteEpisodeDialog");
        // Confirming unsaves the episode and starts the service that deletes the downloaded file.
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(episode.isSaved());
        assertEquals(activity.getString(R.string.save), text(activity, R.id.save_text));
        assertEquals(DeleteDownloadedEpisodeService.class.getName(), lastStartedService().getComponent().getClassName());

        click(activity, R.id.share_view);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser, so the text is read from the intent it wraps.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_string_on_demand, "Subway delays explained",
                episode.getEpisodeAttributes().getAudio()), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Intent lastStartedService() {
        // The most recent service start recorded on the application; the list must not be empty.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    @Test
    public void streamThatCannotBeOpenedShowsTheErrorDialog() throws Exception {
        LiveStream stream = liveStream("station-am");
        // Makes opening the requested stream URL throw IOException in the shadow player.
        ShadowMediaPlayer.addException(requested(stream.getStreamURL()), new IOException("unreachable"));
        ServiceController<AudioPlayerService> service = createService();
        StreamingActivity activity = Robolectric.buildActivity(StreamingActivity.class,
                new Intent().putExtra("liveStreamUrl", stream)).setup().get();
        deliverStart(service);

        // The failure shows the streaming error dialog, found by its tag.
        ConfirmationDialog dialog = (ConfirmationDialog) activity.getSupportFragmentManager().findFragmentByTag("streamingErrorDialog");
        assertEquals(activity.getString(R.string.streaming_error_dialog_title),
                ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        // Its positive button ends the player screen once the posted work has run.
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
