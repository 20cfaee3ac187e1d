package org.dalneto.android.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.ArrayMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.net.Station;
import org.dalneto.android.net.loaders.ProgramsLoader;
import org.dalneto.android.net.loaders.WnycEpisodesLoader;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays the host's part for the player service: what the device knows of the media, starting and binding the service. */
public class Playback {

    /**
     * Static, so it keeps the player of an earlier test until recordPlayers' listener replaces it.
     */
    public static ShadowMediaPlayer lastPlayer;
    /**
     * Kept so that destroyServices can end every service a test created.
     */
    private static final List<ServiceController<AudioPlayerService>> services = new ArrayList<>();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Remembers each media player the service creates. */
    public static void recordPlayers() {
        // The listener is global in ShadowMediaPlayer and stays set for later tests.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    /** The URL the service asks the media player for: the stand-in's URL with the app's query parameters. */
    public static DataSource requested(String url) {
        // Media info is looked up by the exact data source, so these must be the parameters the
        // app appends.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("nyprBrowserId", WnycSharedPreferences.getInstance(app()).getBrowserId());
        params.put("nyprAccessMode", "playback");
        return DataSource.toDataSource(StringUtils.appendParametersToUrlAsString(url, params));
    }

    /** What a device finds out about the media at a data source: how long it plays. */
    public static void mediaInfo(DataSource source, int durationMillis) {
        // The second argument is the preparation delay: 0 prepares at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** A live stream goes on: it plays for hours. */
    public static final int LIVE = 6 * 3600 * 1000;

    public static LiveStream liveStream(String slug) throws InterruptedException {
        AtomicReference<List<LiveStream>> streams = new AtomicReference<>();
        RestClient.getCompleteLiveStreams(streams::set);
        // The callback comes asynchronously. This waits until it has delivered the list.
        Station.idleUntil(() -> streams.get() != null);
        for (LiveStream stream : streams.get()) {
            if (stream.getSlug().equals(slug)) {
                return stream;
            }
        }
        // No stream has that slug.
        return null;
    }

    /** A show's first page of episodes from the stand-in, loaded (and stored) as the program screen loads them. */
    public static List<Episode> episodes(String show) throws Exception {
        // The loaders' loadInBackground is run off the main thread, as a loader runs it.
        for (Program program : Station.offMainThread(new ProgramsLoader(app())::loadInBackground)) {
            if (program.getId().equals(show)) {
                return Station.offMainThread(new WnycEpisodesLoader(app(), program, 1)::loadInBackground);
            }
        }
        // No program has that id.
        return null;
    }

    /** Leaves an episode downloaded, as the downloader does, to a file that plays for the given time. */
    public static Episode downloaded(Episode episode, File dir, int durationMillis) throws IOException {
        File file = new File(dir, episode.getId() + ".wav");
        // The content is never played. The playing time comes only from the media info registered
        // below.
        Files.write(file.toPath(), new byte[1000]);
        episode.setLocalFileName(file.getAbsolutePath());
        episode.setDownloadStatus(DownloadStatus.LOCAL);
        // Total and local size are equal, so the file counts as wholly downloaded.
        episode.setTotalByteCount(1000);
        episode.setLocalFileSize(1000);
        episode.update(app());
        mediaInfo(DataSource.toDataSource(file.getAbsolutePath()), durationMillis);
        return episode;
    }

    /** Creates the service, as startService does, and lets screens bind to it. */
    public static ServiceController<AudioPlayerService> createService() {
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class).create();
        services.add(controller);
        // Every bind to the service on the application is answered with this one binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AudioPlayerService.class), controller.get().onBind(null));
        return controller;
    }

    /** Ends the services a test created, with their timers (which would outlive the test). */
    public static void destroyServices() {
        for (ServiceController<AudioPlayerService> controller : services) {
            controller.destroy();
        }
        services.clear();
    }

    /** Hands the service the intent a screen started it with. */
    public static void deliverStart(ServiceController<AudioPlayerService> controller) {
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        // Delivers the latest start only, always with start id 1.
        controller.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass, second by second, on the main looper and the service's own threads. */
    public static void tick(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 1000) {
            runThreads(); // what the service's threads were handed runs at the time it was handed
            // Steps of at most a second. For example, tick(2500) idles for 1000, 1000 and then 500
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(1000, millis - t)));
            runThreads(); // what is due on the service's threads runs before this
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Posts a marker to each HandlerThread's looper and waits for it, so everything posted there
     * before has run. The main looper is not a HandlerThread and is skipped.
     */
    private static void runThreads() throws InterruptedException {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            CountDownLatch done = new CountDownLatch(1);
            // post returns false on a looper that has quit. Then there is nothing to wait for.
            if (looper.getThread() instanceof HandlerThread && new Handler(looper).post(done::countDown)) {
                // Waits at most a second. A thread still busy after that is not waited for
                // further.
                done.await(1, TimeUnit.SECONDS);
            }
        }
    }
}
