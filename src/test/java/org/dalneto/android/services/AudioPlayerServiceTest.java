/*
 * Drives AudioPlayerService under Robolectric with shadow media players to check audio focus
 * handling, recovery after a network drop, offline queue skipping, progress-saving threads,
 * seeking, and playback of a partly downloaded file through a local server. The Playback helpers
 * set up players, media info and time; setUp starts recording players and tearDown destroys the
 * services, and tests read lastPlayer for the player in use. Each test starts the service with an
 * intent extra holding a live stream or an episode and then inspects the player state. Network
 * changes go through the shadow connectivity manager followed by a connectivity broadcast.
 */
package org.dalneto.android.services;

import static org.dalneto.android.services.Playback.downloaded;
import static org.dalneto.android.services.Playback.episodes;
import static org.dalneto.android.services.Playback.lastPlayer;
import static org.dalneto.android.services.Playback.liveStream;
import static org.dalneto.android.services.Playback.mediaInfo;
import static org.dalneto.android.services.Playback.requested;
import static org.dalneto.android.services.Playback.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.net.Station;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final Station station = new Station();

    @Before
    public void setUp() {
        Playback.recordPlayers();
    }

    @After
    public void tearDown() {
        Playback.destroyServices();
    }

    /**
     * Delivers one start command carrying the item as a parcelable extra under the given key, then
     * idles the main looper so that the posted start-up work runs before the caller checks state.
     */
    private AudioPlayerService play(String extra, android.os.Parcelable item) {
        ServiceController<AudioPlayerService> service = Playback.createService();
        service.withIntent(new Intent(app, AudioPlayerService.class).putExtra(extra, item)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    private AudioPlayerService playLive() throws Exception {
        LiveStream stream = liveStream("station-fm");
        // Media info is registered for the URL the service will request before the service starts,
        // so the shadow player can prepare that source.
        mediaInfo(requested(stream.getStreamURL()), Playback.LIVE);
        return play("liveStreamUrl", stream);
    }

    private void setConnected(boolean connected) {
        // Connected installs a Wi-Fi network in the CONNECTED state and disconnected sets no
        // active network; the broadcast then tells registered receivers, and idling lets them
        // react.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void focusRegainedResumesOnlyAfterATransientLoss() throws Exception {
        AudioPlayerService service = playLive();
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;

        // A transient loss pauses and the next gain resumes; a permanent loss also pauses, but the
        // gain that follows must leave playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlayerPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlayerPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlayerPlaying());
    }

    @Test
    public void streamDroppedOfflineResumesWhenTheNetworkReturns() throws Exception {
        AudioPlayerService service = playLive();
        ShadowMediaPlayer dropped = lastPlayer;

        // Going offline before failing the player with an IO error makes the service enter network
        // recovery instead of stopping for good.
        setConnected(false);
        dropped.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(service.isPlayerPlaying());
        assertTrue(service.produceStatus().isNetworkRecoveryActive());

        // Reconnecting resumes on a new player rather than the failed one, and ends recovery.
        setConnected(true);
        assertTrue(service.isPlayerPlaying());
        assertNotSame(dropped, lastPlayer);
        assertFalse(service.produceStatus().isNetworkRecoveryActive());
    }

    @Test
    public void offlineTheQueueSkipsEpisodesThatAreNotDownloaded() throws Exception {
        List<Episode> cityDesk = episodes("city-desk");
        Episode playing = downloaded(cityDesk.get(0), tmp.getRoot(), 1000);
        Episode downloadedNext = downloaded(episodes("night-music").get(0), tmp.getRoot(), 60000);
        // The queue holds an episode that is not downloaded, followed by a downloaded one; while
        // offline, the first must be skipped.
        PlaybackQueueManager.getInstance().setEpisodeQueue(Arrays.asList(cityDesk.get(1), downloadedNext));
        setConnected(false);
        AudioPlayerService service = play("episode", playing);
        assertTrue(service.isPlayerPlaying());

        // tick runs past the 1000 given for the playing download, so playback moves on to 2001,
        // the downloaded night-music episode, leaving the queue empty.
        tick(1500);
        assertEquals("2001", service.getEpisode().getId());
        assertTrue(service.isPlayerPlaying());
        assertNull(PlaybackQueueManager.getInstance().popNextEpisode());
    }

    @Test
    public void downloadedEpisodeOfOrdinarySizeKeepsPlaying() throws Exception {
        // With the length 40 * 60000 and equal total and local sizes of 40000000, this is a
        // complete download; after 5 s it must still play and have moved forward.
        Episode episode = downloaded(episodes("city-desk").get(0), tmp.getRoot(), 40 * 60000);
        episode.setTotalByteCount(40000000);
        episode.setLocalFileSize(40000000);
        episode.update(app);
        AudioPlayerService service = play("episode", episode);

        tick(5000);
        assertTrue(service.isPlayerPlaying());
        assertTrue(lastPlayer.getCurrentPositionRaw() > 0);
    }

    /** The service's threads that save the listening progress and still take work. */
    private static List<Looper> progressSavers() {
        // Keeps the loopers of threads named SaveProgress whose Handler still accepts a post; post
        // returns false once a looper has quit, so finished savers drop out.
        List<Looper> savers = new ArrayList<>(ShadowLooper.getAllLoopers());
        savers.removeIf(looper -> !looper.getThread().getName().equals("SaveProgress") || !new Handler(looper).post(() -> { }));
        return savers;
    }

    @Test
    public void episodesPlayedInTurnKeepOneThreadSavingProgress() throws Exception {
        List<Episode> cityDesk = episodes("city-desk");
        // Savers left over from earlier tests are removed afterwards, so only threads started in
        // this test are counted.
        List<Looper> earlier = progressSavers();
        AudioPlayerService service = play("episode", downloaded(cityDesk.get(0), tmp.getRoot(), 60000));
        // A second start command with another episode while the first still plays must leave
        // exactly one live saver after a round of saving.
        service.onStartCommand(new Intent(app, AudioPlayerService.class)
                .putExtra("episode", downloaded(cityDesk.get(1), tmp.getRoot(), 60000)), 0, 2);
        tick(3000); // a round of saving
        List<Looper> savers = progressSavers();
        savers.removeAll(earlier);
        assertEquals(1, savers.size());
    }

    @Test
    public void streamedEpisodeSkipsAheadPastWhatIsBuffered() throws Exception {
        Episode episode = episodes("city-desk").get(1);
        mediaInfo(requested(episode.getEpisodeAttributes().getAudio()), 60000);
        AudioPlayerService service = play("episode", episode);

        // Moving ahead from the start must land at 15000 even though the stream has not been
        // buffered that far.
        service.seekToPositionEvent(new OttoEvent.MoveAheadInTrackEvent(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15000, lastPlayer.getCurrentPositionRaw());
    }

    @Test
    public void partlyDownloadedEpisodePlaysThroughTheLocalServerWhichServesRanges() throws Exception {
        Episode episode = episodes("city-desk").get(0);
        File file = new File(tmp.getRoot(), "partial.wav");
        byte[] downloadedBytes = new byte[600000];
        for (int i = 0; i < downloadedBytes.length; i++) {
            // The bytes follow the index, wrapping at 256, so any range can be checked against a
            // slice of the array.
            downloadedBytes[i] = (byte) i;
        }
        Files.write(file.toPath(), downloadedBytes);
        episode.setLocalFileName(file.getAbsolutePath());
        episode.setDownloadStatus(DownloadStatus.IN_PROGRESS);
        // 600000 of 1200000 bytes are on disk, so the download is half done and still in progress.
        episode.setLocalFileSize(downloadedBytes.length);
        episode.setTotalByteCount(1200000);
        episode.update(app);
        // the device reads the media through the local server, whatever its port
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        AudioPlayerService service = play("episode", episode);
        assertTrue(service.isPlayerPlaying());
        String source = lastPlayer.getSourceUri().toString();
        // The player's source is a loopback URL on the service's local server, not the file path
        // or the remote URL.
        assertTrue(source, source.startsWith("http://127.0.0.1:"));

        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        // Asking for bytes 100-199 must give a 206 partial response whose Content-Range reports
        // the full total of 1200000 rather than the 600000 on disk, and whose body equals those
        // bytes of the file.
        connection.setRequestProperty("Range", "bytes=100-199");
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes 100-199/1200000", connection.getHeaderField("Content-Range"));
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(downloadedBytes, 100, 200), in.readAllBytes());
        }
    }
}
