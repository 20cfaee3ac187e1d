package org.dalneto.android.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.dalneto.android.models.LiveStream;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.net.Station;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

/** Plays the host's part for the player service: what the device knows of the media, starting and binding the service. */
public class Playback {

    public static ShadowMediaPlayer lastPlayer;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Remembers each media player the service creates. */
    public static void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    /** The URL the service asks the media player for: the stand-in's URL with the app's query parameters. */
    public static DataSource requested(String url) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("nyprBrowserId", WnycSharedPreferences.getInstance(app()).getBrowserId());
        params.put("nyprAccessMode", "playback");
        return DataSource.toDataSource(StringUtils.appendParametersToUrlAsString(url, params));
    }

    /** What a device finds out about the media at a data source: how long it plays. */
    public static void mediaInfo(DataSource source, int durationMillis) {
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** A live stream goes on: it plays for hours. */
    public static final int LIVE = 6 * 3600 * 1000;

    public static LiveStream liveStream(String slug) throws InterruptedException {
        AtomicReference<List<LiveStream>> streams = new AtomicReference<>();
        RestClient.getCompleteLiveStreams(streams::set);
        Station.idleUntil(() -> streams.get() != null);
        for (LiveStream stream : streams.get()) {
            if (stream.getSlug().equals(slug)) {
                return stream;
            }
        }
        return null;
    }

    /** Creates the service, as startService does, and lets screens bind to it. */
    public static ServiceController<AudioPlayerService> createService() {
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AudioPlayerService.class), controller.get().onBind(null));
        return controller;
    }

    /** Hands the service the intent a screen started it with. */
    public static void deliverStart(ServiceController<AudioPlayerService> controller) {
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        controller.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass, second by second, on the main looper and the service's own threads. */
    public static void tick(long millis) {
        for (long t = 0; t < millis; t += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(1000, millis - t)));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && !((ShadowPausedLooper) Shadow.extract(looper)).hasQuit()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
