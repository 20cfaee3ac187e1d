/*
 * Plays audio as an Android service that drives one MediaPlayer, either for a live stream or for
 * an on-demand episode, and reports its state on the application event bus. onStartCommand chooses
 * the mode from the intent extras. initPlayer builds a fresh player, prepareMediaPlayer sets the
 * source and prepares it synchronously or asynchronously, and onPlayerPrepared seeks, starts
 * playback, shows the foreground notification and starts the progress and save loops. Work is
 * spread over the main-thread handler (progress polling, completion), a background handler thread
 * (live stream refresh, sleep timer), one save thread per started player, and Timer threads for
 * the heartbeat and buffer flush, which post back to the main thread. Completion, player errors,
 * network changes, download cancellation and deletion all lead to onStreamingCompletion, which
 * advances the queue, restarts, waits for connectivity within a recovery window, or stops the
 * service.
 */
package org.dalneto.android.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.dalneto.android.LocalEpisodeFileServer;
import org.dalneto.android.NetworkConnectionManager;
import org.dalneto.android.NetworkConnectionManagerImpl;
import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.PlayerNotification;
import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsLogger;
import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.analytics.PlatformEventLogger;
import org.dalneto.android.application.Constants;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.database.loaders.ListeningHistoryLoader;
import org.dalneto.android.events.EpisodeDeletedEvent;
import org.dalneto.android.events.EpisodeDownloadCancelledEvent;
import org.dalneto.android.events.EpisodeDownloadProgressEvent;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.BroadcastType;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.ListeningHistoryEntry;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.models.ScheduledProgram;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.net.loaders.ProgramScheduleLoader;
import org.dalneto.android.receivers.NetworkChangeReceiver;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.ImageResizeUtils;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycSharedPreferences;

import timber.log.Timber;

/**
 * The service is also the schedule loader listener, the asynchronous prepare listener and the
 * audio focus listener, so all of those callbacks arrive on this instance and share its fields.
 */
@Instrumented
public class AudioPlayerService extends Service implements
        Loader.OnLoadCompleteListener<List<ScheduledProgram>>,
        MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Loader id passed to registerListener when the program schedule loader is set up in onCreate.
     */
    private static final int LOADER_ID_PROGRAM_SCHEDULE = 1;

    private static final int UPDATE_LIVE_STREAM_PROGRAM_INTERVAL = 3000; //ms
    /**
     * Period of the main-thread progress loop, which posts UI progress, refreshes the heartbeat
     * and checks for missed on-demand completion.
     */
    private static final int UPDATE_LISTENING_PROGRESS_INTERVAL = 1000; //ms
    /**
     * Period of the sleep timer tick; each tick takes TimeUnit.MILLISECONDS.toSeconds(1000) = 1
     * second off the countdown.
     */
    private static final int UPDATE_SLEEP_TIMER_PROGRESS_INTERVAL = 1000; //ms
    /**
     * Period of the save loop that writes listening history and cumulative listening time while
     * playing.
     */
    private static final int SAVE_LISTENING_HISTORY_INTERVAL = 3000; //ms
    /**
     * Two minutes (120000 ms), the window in which a stream dropped for lack of network resumes
     * automatically once connectivity returns.
     */
    private static final int NETWORK_CONNECTION_RECOVERY_INTERVAL = (int)TimeUnit.MINUTES.toMillis(2); //ms
    /**
     * A live stream left paused this long has its player stopped and released; pressing play
     * afterwards rebuilds the player.
     */
    private static final int FLUSH_BUFFER_TIMEOUT = 30000; //ms
    /**
     * If the recorded position has not moved for this long while the heartbeat runs, playback is
     * treated as having completed.
     */
    private static final int HEARTBEAT_TIMEOUT = 10000; //ms
    private static final String CHANNEL_ID = "audio-player-service-channel";
    private static final String CHANNEL_NAME = "audioPlayerServiceChannel";
    private static final int FOREGROUND_SERVICE_ID = 6782;
    /**
     * Step used by the skip-forward and skip-back events: 15000 ms.
     */
    private static final int SKIP_MSECS = 15 * 1000; // 15 sec
    private static final String WIFI_LOCK_TAG = "wifiLock";

    // local media player
    private MediaPlayer mediaPlayer;

    // system
    private Handler backgroundThreadHandler;
    /**
     * Built with the no-argument constructor in onCreate, so it runs on the looper of the thread
     * that created the service.
     */
    private Handler mainThreadHandler;
    private NetworkChangeReceiver networkChangeReceiver;
    private NetworkConnectionManager networkConnectionManager;
    private WifiManager.WifiLock wifiLock;
    /**
     * Set only when a transient focus loss actually paused playing audio, so that regaining focus
     * resumes only what was interrupted.
     */
    private boolean shouldRestartAudio;

    // audio streams
    private String liveStreamUrl;

    // loaders
    private ProgramScheduleLoader programScheduleLoader;

    // analytics
    private AnalyticsLogger analyticsLogger;
    private PlatformEventLogger platformEventLogger;
    /**
     * True while a scrub is in progress; it suppresses the periodic progress events so they do not
     * move the UI indicator back under the user's finger, and it is cleared when the seek
     * completes.
     */
    private boolean seeking;
    private AudioManager audioManager;
    /**
     * Request headers passed with every data source; onCreate fills in the User-Agent.
     */
    private Map<String, String> headers;

    // state
    private volatile boolean playerAlive;
    /**
     * True from initPlayer until onPlayerPrepared or releasePlayer; while it is set, play()
     * refuses to start.
     */
    private boolean playerPreparing;
    /**
     * Start of the current listening span in epoch milliseconds, with 0 meaning no span;
     * commitListeningProgress adds the elapsed time to cumulative listening.
     */
    private volatile long playerStartTime;
    /**
     * True while a stream that dropped offline is waiting for the network; it is cleared when the
     * recovery window runs out, on pause, or when the network returns.
     */
    private volatile boolean resumePlaybackIfConnectionRegained;

    /**
     * Fallback image for the notification, decoded once in onCreate and used when a program has no
     * image URL or its image fails to load.
     */
    private Bitmap defaultProgramImage;

    // broadcast-specific state
    private int currentBufferingProgress;
    /**
     * Set when a schedule load starts and cleared by onLoadComplete when the result is null.
     */
    private volatile boolean liveStreamProgramUpdating;
    /**
     * Live stream position, copied from the player while it is playing and reported in place of a
     * duration-based position.
     */
    private volatile int liveStreamListeningProgressMillis; // for live
    /**
     * Written on the bus thread and read on the background thread, hence volatile; the countdown
     * loop continues only while both fields allow it.
     */
    private volatile boolean timerRunning;
    private volatile int timerCountdownSecs = 0;
    private Timer flushBufferTimer;
    private Timer heartbeatTimer;
    private String dataSource;
    /**
     * Epoch time of the last tick that saw the position move; startHeartbeatTimer resets it to 0,
     * so a player whose position never changes for 10 s is treated as completed.
     */
    private long lastHeartbeat;
    /**
     * Player position seen on the previous progress tick; the heartbeat is refreshed only when the
     * current position differs from it.
     */
    private long lastRecordedPosition;
    /**
     * Position at which the current listening segment started; getDelta subtracts it to report how
     * much was heard since start, resume or seek.
     */
    private long playbackStartMarker;

    /**
     * Null until the first playback starts; isLiveStream and isPlayerAlive treat null as neither
     * mode and not alive.
     */
    private BroadcastType broadcastType;
    private Episode episode;
    private Program program;
    private LiveStream liveStream;
    private Bitmap programImage;
    /**
     * Replaced on every image request, so only the latest request's callbacks are held strongly.
     */
    private Target programImageTarget; // Picasso holds its target weakly

    /**
     * Handed to every binding client so it can reach this instance through getService.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * Serves a partially downloaded episode file so that it can be prepared like a stream and
     * seeked within the downloaded part.
     */
    private LocalEpisodeFileServer fileServer;

    /**
     * One-shot task that re-arms itself: with delta = 4000 ms it schedules the next check in 10000
     * - 4000 = 6000 ms, while delta >= 10000 triggers completion. Both outcomes are posted to the
     * main thread, and re-arming is skipped if the heartbeat has been stopped by then.
     */
    private class HeartbeatTimerTask extends TimerTask {

        @Override
        public void run() {
            long delta = System.currentTimeMillis() - lastHeartbeat;
            if (delta >= HEARTBEAT_TIMEOUT) {
                mainThreadHandler.post(()->onStreamingCompletion());
            } else {
                mainThreadHandler.post(()->{
                    if (heartbeatTimer != null) {
                        heartbeatTimer.schedule(new HeartbeatTimerTask(), HEARTBEAT_TIMEOUT - delta);
                    }
                });
            }
        }
    }

    /**
     * Pauses playback on focus loss and resumes it on gain only after a transient loss that
     * interrupted playing audio.
     */
    @Override
    public void onAudioFocusChange(int focusState) {
        switch(focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (shouldRestartAudio) {
                    if (!isPlayerPlaying()) {
                        play();
                    }
                    shouldRestartAudio = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                // After a permanent loss focus is abandoned; a later play() requests it again.
                audioManager.abandonAudioFocus(this);
                shouldRestartAudio = false;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // pause() returns true only if something was playing, so audio that was already
                // paused is not resumed when focus comes back.
                shouldRestartAudio = pause();
                break;
        }
    }

    /**
     * Returns the same LocalBinder for every bind, so bound clients call this instance directly.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Runs on the background handler; updateCurrentLiveStream reposts it for the end time of the
     * current show, so it keeps running only while the mode is live.
     */
    private Runnable updateLiveStreamProgramRunnable = new Runnable() {
        @Override
        public void run() {
            // remove any previously scheduled runnables to avoid duplicates
            backgroundThreadHandler.removeCallbacks(updateLiveStreamProgramRunnable);
            if (!isLiveStream()) {
                return;
            }
            updateCurrentLiveStream();
        }
    };

    /**
     * Main-thread loop that reposts itself every second while the player is alive and stops on its
     * own (no repost) once the player is released.
     */
    private Runnable updateListeningProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlayerAlive()) { return; }
            if(!seeking) {
                WnycApplication.BUS.post(newUpdateListeningProgressEvent());
            }
            // Moving the heartbeat only when the position has changed lets a stalled stream reach
            // the heartbeat timeout.
            if(isPlayerPlaying() && lastRecordedPosition != mediaPlayer.getCurrentPosition()) {
                lastHeartbeat = System.currentTimeMillis();
            }
            if (isLiveStream()) {
                if (isPlayerPlaying()) {
                    // Live progress advances only while playing, so pauses do not count toward the
                    // logged position and delta.
                    liveStreamListeningProgressMillis = mediaPlayer.getCurrentPosition();
                }
            } else {
                // sometimes streaming completion isn't detected: manually check it here
                if (getDurationMillis() > 0 && currentBufferingProgress < 100) {
                    // Percentage played: position 59000 of duration 60000 gives about 98.3; with
                    // 99 percent buffered, 98.3 >= 98 counts as reaching the end of the buffered
                    // data.
                    float progress = ((float)getCurrentPositionMillis() / (float)getDurationMillis()) * 100;
                    if (progress >= (currentBufferingProgress-1)) {
                        // An offline URL stream uses the no-argument completion, which decides
                        // from buffered progress whether the story finished; a local partial file
                        // is always treated as finished.
                        if(!isOnline() && isPlayerStreamingFromUrl()) {
                            mainThreadHandler.post(()->onStreamingCompletion());
                        } else if (isPlayerStreamingFromLocalStorage()) {
                            mainThreadHandler.post(()->onStreamingCompletion(true));
                        }
                    }
                }
            }
            // Saved for the next tick's heartbeat comparison.
            lastRecordedPosition = mediaPlayer.getCurrentPosition();
            mainThreadHandler.postDelayed(this, UPDATE_LISTENING_PROGRESS_INTERVAL);
        }
    };

    /**
     * Background-thread countdown: with 3 seconds left it posts status at 3, 2 and 1, then at 0
     * calls onTimerCountdownComplete, unless stopTimer has cleared timerRunning in between.
     */
    private Runnable updateSleepTimerProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (timerCountdownSecs > 0 && timerRunning) {
                WnycApplication.BUS.post(newTimerStatusEvent());
                timerCountdownSecs -= TimeUnit.MILLISECONDS.toSeconds(UPDATE_SLEEP_TIMER_PROGRESS_INTERVAL);
                backgroundThreadHandler.postDelayed(this, UPDATE_SLEEP_TIMER_PROGRESS_INTERVAL);
            } else {
                if (timerRunning) {
                    onTimerCountdownComplete();
                }
            }
        }
    };

    /**
     * Lets the bus hand the current playback status to each new subscriber when it registers.
     */
    @Produce
    public OttoEvent.PlaybackStatusEvent produceStatus() {
        return newPlaybackStatusEvent();
    }

    /**
     * Snapshot of the player state for the UI; the episode is left out in live mode, and the
     * scheduled program slot is filled from getScheduledProgram.
     */
    private OttoEvent.PlaybackStatusEvent newPlaybackStatusEvent() {
        // TODO: this is a really ugly way of communicating to the ui layer if this episode is streaming or not.
        // we should communicate the playing/streaming state and let the ui decide what to show in the play indicator
        Episode episode = isLiveStream() ? null : this.episode;
        return new OttoEvent.PlaybackStatusEvent(isPlayerAlive(), resumePlaybackIfConnectionRegained, playerPreparing, isPlayerPlaying(),
                getCurrentPositionMillis(), getBufferingPct(), getDurationMillis(), getScheduledProgram(), episode, liveStream);
    }

    /**
     * Registers on the bus before anything else, then sets up the receivers, handlers, wifi lock,
     * loggers, the fallback image and the request headers that playback relies on.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        WnycApplication.BUS.register(this);

        fileServer = new LocalEpisodeFileServer();

        // playerStartTime is still 0 here, so this only puts the listening span in its empty state
        // without adding any time.
        commitListeningProgress(false);
        playbackStartMarker = 0;

        networkConnectionManager = new NetworkConnectionManagerImpl();
        networkChangeReceiver = new NetworkChangeReceiver();

        IntentFilter intentFilter = NetworkChangeReceiver.getConnectivityIntentFilter();
        // The receiver registered here is unregistered in onDestroy.
        registerReceiver(networkChangeReceiver, intentFilter);

        programScheduleLoader = new ProgramScheduleLoader(this);
        programScheduleLoader.registerListener(LOADER_ID_PROGRAM_SCHEDULE, this);

        mainThreadHandler = new Handler();

        initBackgroundThreadHandler();

        // Full-mode wifi lock, held only while playing: acquired in startPlayer and released on
        // pause and on release.
        wifiLock = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);

        analyticsLogger = AnalyticsManager.getLogger();
        platformEventLogger = AnalyticsManager.getPlatformEventLogger();

        // Decoded once and reused as the fallback whenever an image URL is empty or its load
        // fails.
        defaultProgramImage = BitmapFactoryInstrumentation.decodeResource(getBaseContext().getResources(), R.drawable.btn_circle_notification);

        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        headers = new HashMap<>();
        headers.put("User-Agent", Constants.USER_AGENT);
    }

    /**
     * Starts the background handler thread used by the live stream refresh and the sleep timer;
     * onDestroy quits its looper.
     */
    private void initBackgroundThreadHandler() {
        HandlerThread handlerThread = new HandlerThread("Background");
        handlerThread.start();
        backgroundThreadHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Order matters: history and listen logging read the player position, so they run before
     * releasePlayer, and the final status event is posted while the service is still registered so
     * subscribers see the stopped state.
     */
    @Override
    public void onDestroy() {
        if (isPlayerPlaying()) {
            logListenAction("window_close");
        }
        commitToListeningHistory();
        commitListeningProgress(false);
        releasePlayer();

        WnycApplication.BUS.post(newPlaybackStatusEvent());
        WnycApplication.BUS.unregister(this);
        unregisterReceiver(networkChangeReceiver);

        fileServer.stop();

        mainThreadHandler.removeCallbacks(onConnectionRecoveryPeriodCompleteRunnable);
        // Quitting the background looper drops any pending live refresh and sleep timer ticks.
        backgroundThreadHandler.getLooper().quit();
        stopForeground(true);

        if (programScheduleLoader != null) {
            programScheduleLoader.unregisterListener(this);
            programScheduleLoader.cancelLoad();
            programScheduleLoader.stopLoading();
        }

        // The episode queue does not outlive the service.
        PlaybackQueueManager.getInstance().clearEpisodeQueue();

        audioManager.abandonAudioFocus(this);

        super.onDestroy();
    }

    /**
     * A null intent (a sticky restart with no pending command) stops the service. Without an
     * episode extra, or with the same episode already alive on demand, the first branch runs: the
     * same episode or the same live stream only re-posts status, and anything else starts the
     * given live stream. Any other episode replaces the current playback on demand, and an
     * "interrupt" is logged when something different was playing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }

        // The extra named "liveStreamUrl" carries a LiveStream parcel, not a URL string.
        LiveStream liveStream = intent.getParcelableExtra("liveStreamUrl");
        Episode episode = intent.getParcelableExtra("episode");
        if (episode == null
                || isPlayerAlive() && !isLiveStream()
                && this.episode != null
                && this.episode.equals(episode)) {
            if (episode != null
                    || isPlayerAlive()
                    && LiveStream.isSameLiveStream(liveStream, this.liveStream)
                    && isLiveStream()) {
                // Nothing is rebuilt; the event only tells the UI the current state.
                WnycApplication.BUS.post(newPlaybackStatusEvent());
                return START_STICKY;
            }
            if (isPlayerPlaying() && (!isLiveStream()
                    || !LiveStream.isSameLiveStream(liveStream, this.liveStream))) {
                logListenAction("interrupt");
            }
            this.liveStream = liveStream;
            startLiveStreamPlayer(true);
        } else {
            if (isPlayerPlaying()) {
                if (!isLiveStream()) {
                    if (this.episode != null && !this.episode.equals(episode)) {
                        logListenAction("interrupt");
                    }
                } else {
                    logListenAction("interrupt");
                }
            }
            // TODO: it's possible the loaded episode could be stale: update from db?
            this.episode = episode;
            // The program is kept alongside the episode for the notification title and image.
            this.program = episode.getProgram();
            startOnDemandPlayer(true);
        }
        return START_STICKY;
    }

    /**
     * Stops the timers, tells the UI, and stops the service, whose onDestroy performs the rest of
     * the teardown.
     */
    private void onStreamingError() {
        stopHeartbeatTimer();
        stopFlushBufferTimer();
        WnycApplication.BUS.post(new OttoEvent.StreamingErrorEvent());
        stopSelf();
    }

    /**
     * Threshold example: at 99 percent buffered the story counts as finished; at 80 percent the
     * stream is treated as dropped and falls into the recovery handling.
     */
    private void onStreamingCompletion() {
        // when streaming on demand there are cases where streaming completion
        // isn't detected until the duration has been exceeded. time elapsing is also used to
        // detect streaming completion. however, this method is only called when streaming completion
        // is detected from the underlying mediaplayer. so we guess here based on how much remains
        // unbuffered at the time completion is detected
        boolean storyCompleted = !isLiveStream() && currentBufferingProgress >= 99;
        stopHeartbeatTimer();
        stopFlushBufferTimer();
        onStreamingCompletion(storyCompleted);
    }

    /**
     * Position and source type are captured first because they all return 0 or false once
     * releasePlayer has cleared the player.
     */
    private void onStreamingCompletion(boolean storyCompleted) {
        int currentPositionMillis = getCurrentPositionMillis();
        boolean isPlayerStreamingFromUrl = isPlayerStreamingFromUrl();
        boolean isPlayerStreamingFromLocalStorage = isPlayerStreamingFromLocalStorage();
        releasePlayer();

        if (storyCompleted) {
            // mark story as complete
            analyticsLogger.logFinishedStory(episode);
            logListenAction("finish");
            // A finished story's saved progress goes back to 0, so replaying it starts from the
            // beginning.
            updateEpisodeListeningProgress(0);
            // If the queue yields a playable episode, that playback posts its own status, so this
            // one returns early.
            if (playNextEpisode()) {
                return;
            }
        } else {
            if (!isLiveStream()) {
                // A dropped on-demand stream keeps its position so that rebuilding the player
                // resumes from there.
                updateEpisodeListeningProgress(currentPositionMillis);
            }
            // Offline and streaming from a URL opens a recovery window once per drop; the player
            // has already been released, so when the network returns startPlayer finds it dead and
            // rebuilds it through resumePlaybackWithNewPlayer.
            if (!isOnline() && isPlayerStreamingFromUrl && !resumePlaybackIfConnectionRegained) {
                // didn't finish entire stream but not because no more content
                // keep playback ready -- if network is regained during the recovery period
                // playback will automatically resume
                logDrop();
                resumePlaybackIfConnectionRegained = true;
                // When this fires without the network having returned, the waiting state is
                // cleared.
                mainThreadHandler.postDelayed(onConnectionRecoveryPeriodCompleteRunnable, NETWORK_CONNECTION_RECOVERY_INTERVAL);
            } else if (isPlayerStreamingFromLocalStorage) {
                if (isOnline()) {
                    // Rebuilds on-demand playback with isFirstTryAtThisPlayback false, so the
                    // source is chosen again from the episode's current storage state.
                    startOnDemandPlayer(false);
                } else if (playNextEpisode()) {
                    return;
                }
            } else if (isLiveStream()) {
                // always report drops for live stream
                logDrop();
                // restart live stream
                startLiveStreamPlayer(true);
            } else if (isOnline()) {
                // end playback entirely
                logDrop();
                // Online, not local and not live means the stream ended for some other reason, so
                // the service stops.
                onStreamingError();
            }
        }
        // notify ui of onDemandPlayer stream update or completion
        WnycApplication.BUS.post(newPlaybackStatusEvent());
    }

    /**
     * Pops the next queued episode; while offline it keeps popping until one is stored locally,
     * and the skipped episodes are removed from the queue. Returns false when the queue runs out.
     */
    private boolean playNextEpisode() {
        Episode nextEpisode = PlaybackQueueManager.getInstance().popNextEpisode();
        if (nextEpisode == null) {
            return false;
        }

        if (!isOnline()) {
            // network not available: let's see if the next episode is stored locally
            while (nextEpisode.getDownloadStatus() != DownloadStatus.LOCAL) {
                // nope: but maybe the next one will be
                nextEpisode = PlaybackQueueManager.getInstance().popNextEpisode();
                if (nextEpisode == null) {
                    return false;
                }
            }
        }

        // switch to playing the next episode on demand
        episode = nextEpisode;
        program = episode.getProgram();
        // Zero progress makes onPlayerPrepared start the next episode at its beginning.
        episode.setAudioProgress(0);

        startOnDemandPlayer(false);
        updateProgramImageBitmap(ImageResizeUtils.resizedImageUrl(program.getImageUrl()));

        // force a player status update since the episode has changed
        WnycApplication.BUS.post(newPlaybackStatusEvent());

        return true;
    }

    /**
     * Ends the recovery window: the waiting flag is cleared and the UI is told that playback is no
     * longer pending.
     */
    private Runnable onConnectionRecoveryPeriodCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (resumePlaybackIfConnectionRegained) {
                resumePlaybackIfConnectionRegained = false;
                WnycApplication.BUS.post(newPlaybackStatusEvent());
            }
        }
    };

    /**
     * Reached from startPlayer when no prepared player exists, for example after a network drop or
     * a buffer flush released it; live mode restarts the stream, on-demand mode needs an episode,
     * and anything else ends playback.
     */
    private void resumePlaybackWithNewPlayer() {
        if (isLiveStream()) {
            startLiveStreamPlayer(false);
            loadNextLiveStreamProgram();
        } else if (episode != null) {
            startOnDemandPlayer(false);
        } else {
            onStreamingError();
        }
    }

    /**
     * Flags are cleared before the player is released so that loops and timers checking
     * isPlayerAlive stop treating it as usable. With no player it only resets the flags, the lock
     * and the timers.
     */
    private void releasePlayer() {
        playerAlive = false;
        playerPreparing = false;
        dataSource = null;
        releaseWifiLock();

        stopHeartbeatTimer();
        stopFlushBufferTimer();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The wifi lock is reference counted by default, so the isHeld checks keep it at no more than
     * one acquisition, which a single release undoes.
     */
    private void acquireWifiLock() {
        // This shouldn't be necessary for low bitrate but since we don't know ahead of time if we are streaming
        // over wifi or not assume the worst.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * An empty URL sets the default image synchronously without refreshing the notification;
     * otherwise the bitmap arrives later through the target, which refreshes the notification on
     * success or failure.
     */
    private void updateProgramImageBitmap(String imageUrl) {
        if (StringUtils.isEmpty(imageUrl)) {
            programImage = defaultProgramImage;
            return;
        }
        programImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                programImage = bitmap;
                updatePlayerNotification();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                programImage = defaultProgramImage;
                updatePlayerNotification();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(getBaseContext())
                .load(imageUrl)
                .placeholder(R.drawable.btn_circle_notification)
                .into(programImageTarget);
    }

    // starts a live stream player for the current live stream url
    private void startLiveStreamPlayer(boolean isFirstTryAtThisPlayback) {
        // The mode is set before initPlayer posts status, so the preparing state is reported as
        // live.
        broadcastType = BroadcastType.LIVE_STREAM;

        initPlayer();

        // ensure there's a current program source
        if (!isFirstTryAtThisPlayback || isOnline()) { //offline liveStream not supported
            ArrayMap<String, String> extraQueryParamsMap = new ArrayMap<String, String>();
            // Adds the stored browser id and a playback access mode as extra query parameters to
            // the stream URL.
            extraQueryParamsMap.put("nyprBrowserId", WnycSharedPreferences.getInstance(this).getBrowserId());
            extraQueryParamsMap.put("nyprAccessMode", "playback");
            liveStreamUrl = StringUtils.appendParametersToUrlAsString(liveStream.getStreamURL(), extraQueryParamsMap);

            if (!StringUtils.isEmpty(liveStreamUrl)) {
                streamLiveStreamUrl(liveStreamUrl);
            }
        } else {
            onStreamingError();
        }
    }

    /**
     * Rejects calls outside live mode or with an empty URL, resets the segment marker, and
     * prepares asynchronously as network sources need.
     */
    private void streamLiveStreamUrl(String sourceUrl) {
        if (!isLiveStream() || StringUtils.isEmpty(sourceUrl)) {
            onStreamingError();
            return;
        }
        playbackStartMarker = 0;
        this.liveStreamUrl = sourceUrl;
        prepareMediaPlayer(liveStreamUrl, true);
    }

    /**
     * Sets the updating flag and starts the schedule loader, whose result arrives in
     * onLoadComplete.
     */
    private void loadNextLiveStreamProgram() {
        liveStreamProgramUpdating = true;
        programScheduleLoader.startLoading();
    }

    /**
     * Only a null result is acted on, which clears liveStreamProgramUpdating; a non-null schedule
     * leaves all state as it is.
     */
    @Override
    public void onLoadComplete(Loader<List<ScheduledProgram>> loader, List<ScheduledProgram> data) {
        if (data == null) {
            liveStreamProgramUpdating = false;
            return;
        }
    }

    /**
     * Clears the updating flag, broadcasts the current program and switches the notification image
     * to the stream logo.
     */
    private void onLiveStreamProgramChanged() {
        liveStreamProgramUpdating = false;
        WnycApplication.BUS.post(new OttoEvent.UpdateProgramEvent(this.program));
        updateProgramImageBitmap(liveStream.getImageLogo());
    }
	
    /**
     * Reloads the episode from storage, then picks a source: a partial download (IN_PROGRESS or
     * FAILED) goes through the local file server, a finished download is played from its file with
     * a synchronous prepare, and anything else streams the remote audio URL with the extra query
     * parameters.
     */
    private void startOnDemandPlayer(boolean isFirstTryAtThisPlayback) {
        broadcastType = BroadcastType.ON_DEMAND;

        // data source
        boolean preparedAsync = false;
        episode.read(this, false);

        // init player
        initPlayer();

        // offline playback requires a locally-stored episode
        if (isFirstTryAtThisPlayback && !isOnline() && !episode.isStoredLocally()) {
            onStreamingError();
        } else {
            try {
                String source;
                if (episode.isStoredLocally()) {
                    // Buffered percentage from bytes on disk: 30000000 of 60000000 bytes gives 50.
                    // A zero total byte count throws ArithmeticException, which the catch below
                    // turns into onStreamingError.
                    currentBufferingProgress = (int) ((episode.getLocalFileSize() * 100L) / episode.getTotalByteCount());
                    DownloadStatus downloadStatus = episode.getDownloadStatus();
                    if (downloadStatus == DownloadStatus.IN_PROGRESS || downloadStatus == DownloadStatus.FAILED) {
                        // streaming server allows seeking within portion that has been downloaded
                        fileServer.setFilePath(episode.getLocalFileName());
                        fileServer.setFileSize(episode.getTotalByteCount());
                        // The server is restarted so that the new file path and size take effect.
                        if (fileServer.wasStarted()) {
                            fileServer.stop();
                        }
                        fileServer.start();
                        source = fileServer.getSource();
                        preparedAsync = true; //local server
                    } else {
                        source = episode.getLocalFileName();
                    }
                } else {
                    // not stored locally: stream audio directly
                    ArrayMap<String, String> extraQueryParamsMap = new ArrayMap<String, String>();
                    extraQueryParamsMap.put("nyprBrowserId", WnycSharedPreferences.getInstance(this).getBrowserId());
                    extraQueryParamsMap.put("nyprAccessMode", "playback");
                    source = StringUtils.appendParametersToUrlAsString(episode.getEpisodeAttributes().getAudio(), extraQueryParamsMap);
                    Timber.d("audioplayerservice " + source + " " + episode.getEpisodeAttributes().getTitle() + " " + episode.getEpisodeAttributes().getPk());
                    // A comma-separated audio value is unpacked and only its first item is played.
                    if (source.contains(",")) {
                        source = StringUtils.unpackItemsAsArray(source).get(0);
                    }
                    // Remote streams start at 0 buffered; the buffering listener set in
                    // onDemandMediaPlayerStarted raises it.
                    currentBufferingProgress  = 0;
                    Timber.d("audioplayerservice set source " + source);
                    preparedAsync = true; //url
                }
                prepareMediaPlayer(source, preparedAsync);
            } catch (Exception e) {
                onStreamingError();
            }
        }
    }

    /**
     * Synchronized with isPlayerAlive; replaces any existing player with a new one that holds a
     * partial wake lock and routes completion and errors back to this service, then reports the
     * preparing state.
     */
    private synchronized void initPlayer() {
        releasePlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnCompletionListener(mp -> onStreamingCompletion());
        // Returning false from the error listener makes MediaPlayer call the completion listener
        // as well, so offline errors continue into onStreamingCompletion and its recovery
        // handling.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            analyticsLogger.logSoundError(isLiveStream() ? "Live Stream Playback Error" : "On-Demand Playback Error",
                    isLiveStream() ? liveStream.getAnalyticsDescription() : episode.getAnalyticsDescription(),
                    what, extra);
            if (!isOnline()) {
                // playback failed because of connectivity problem: don't end playback, just report the error and let the resume-playback-if-connection-regained state take over from the currently playing onStreamingCompletion call
                return false;
            } else {
                onStreamingError();
                return true;
            }
        });
        playerPreparing = true;
        // Opens a listening span now; play() and notifyPlayStateChange move or close it later.
        playerStartTime = DateUtils.currentTimeMillis();
        WnycApplication.BUS.post(newPlaybackStatusEvent());
    }

    /**
     * Does nothing when the player is missing or already prepared. Audio focus must be granted
     * before preparing; a synchronous prepare calls onPlayerPrepared directly, while an
     * asynchronous one waits for onPrepared.
     */
    private void prepareMediaPlayer(String musicSrc, boolean async) {
        if (mediaPlayer == null || isPlayerAlive()) {
            // player is missing or already prepared
            return;
        }
        try {
            stopHeartbeatTimer();
            stopFlushBufferTimer();

            dataSource = musicSrc;
            mediaPlayer.setDataSource(this, Uri.parse(dataSource), headers);

            if (requestAudioFocus()) {
                if (async) {
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.prepareAsync();
                } else {
                    mediaPlayer.prepare();
                    onPlayerPrepared();
                }
            } else {
                onStreamingError();
            }
        } catch (IOException e) {
            onStreamingError();
        }
    }

    /**
     * Requests permanent music focus; any result other than granted counts as refused.
     */
    private boolean requestAudioFocus() {
        int focusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    //prepareAsync() 'callback'
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Keeps the prepared instance in the field before continuing the shared preparation path.
        this.mediaPlayer = mediaPlayer;
        onPlayerPrepared();
    }

    /**
     * Marks the player alive, positions it, starts it, refreshes the image and status, then starts
     * the loops for the current mode.
     */
    private void onPlayerPrepared() {
        playerAlive = true;
        playerPreparing = false;

        switch (broadcastType) {
            case ON_DEMAND:
                int audioProgress = episode.getAudioProgress();
                // Example: saved progress 40000 on a 100000 ms track with only 20 percent buffered
                // is clamped to 20000, which is below 40000, so playback restarts at 0. An unknown
                // duration returns the current position 0 and gives the same result.
                int seekPos = seekToPlayerPosition(audioProgress, false);
                if (seekPos < audioProgress) {
                    // seekToPlayerPosition may return the current position of the player,
                    // which isn't where playback should resume
                    seekPos = 0;
                }
                playbackStartMarker = seekPos;
                // Logged before the seek, with delta 0, since a new segment is just starting.
                logListenAction("start", playbackStartMarker, false);
                performPlayerSeek(seekPos);
                break;
            case LIVE_STREAM:
            default:
                playbackStartMarker = 0;
                logListenAction("start", 0L, false);
                break;
        }

        startPlayer();

        // Live mode uses the stream logo and on-demand mode uses the resized program image.
        updateProgramImageBitmap(isLiveStream() ? liveStream.getImageLogo() : ImageResizeUtils.resizedImageUrl(program.getImageUrl()));
        WnycApplication.BUS.post(newPlaybackStatusEvent());

        switch (broadcastType) {
            case ON_DEMAND:
                onDemandMediaPlayerStarted();
                break;
            case LIVE_STREAM:
                onLiveStreamMediaPlayerStarted();
                break;
            default:
                break;
        }
    }

    /**
     * Buffering updates are used only for remote on-demand streams; local files take their
     * percentage from download progress events.
     */
    private void onDemandMediaPlayerStarted() {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (isLiveStream() || episode.isStoredLocally()) {
                return;
            }
            currentBufferingProgress = percent;
        });
        // Stops any live refresh left over from an earlier live session before the on-demand loops
        // start.
        cancelUpdateLiveStreamProgramRunnable();
        postUpdateListeningProgressRunnable();
        postSaveProgressRunnable();
        WnycApplication.BUS.post(newPlaybackStatusEvent());
    }

    /**
     * Cancelling first ensures only one progress loop runs at a time.
     */
    private void postUpdateListeningProgressRunnable() {
        cancelUpdateListeningProgressRunnable();
        mainThreadHandler.post(updateListeningProgressRunnable);
    }

    private void cancelUpdateListeningProgressRunnable() {
        mainThreadHandler.removeCallbacks(updateListeningProgressRunnable);
    }

    /**
     * Starts the live stream refresh, resets live progress to 0 and starts the same progress and
     * save loops as on-demand mode.
     */
    private void onLiveStreamMediaPlayerStarted() {
        postUpdateLiveStreamProgramRunnable();
        liveStreamListeningProgressMillis = 0;
        postUpdateListeningProgressRunnable();
        postSaveProgressRunnable();
        WnycApplication.BUS.post(newPlaybackStatusEvent());
    }

    /**
     * Cancelling first keeps a single pending live refresh.
     */
    private void postUpdateLiveStreamProgramRunnable() {
        cancelUpdateLiveStreamProgramRunnable();
        backgroundThreadHandler.post(updateLiveStreamProgramRunnable);
    }

    private void cancelUpdateLiveStreamProgramRunnable() {
        backgroundThreadHandler.removeCallbacks(updateLiveStreamProgramRunnable);
    }

    /**
     * Starts a new thread for each started player; every 3 s while playing it saves history and
     * rolls the listening span, and it quits its thread once that player has been released or
     * replaced.
     */
    private void postSaveProgressRunnable() {
        final MediaPlayer player = mediaPlayer;
        final HandlerThread saveProgressThread = new HandlerThread("SaveProgress");
        saveProgressThread.start();
        final Handler saveHistoryHandler = new Handler(saveProgressThread.getLooper());
        saveHistoryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isPlayerAlive() || player != mediaPlayer) {
                    saveProgressThread.quit();
                    return;
                }
                if (isPlayerPlaying()) {
                    commitToListeningHistory();
                    // Adds the time since the span started to cumulative listening and starts a
                    // new span, so each interval is counted once.
                    commitListeningProgress(true);
                }
                saveHistoryHandler.postDelayed(this, SAVE_LISTENING_HISTORY_INTERVAL);
            }
        });
    }

    /**
     * On-demand only: saves the episode's position, then loads today's history asynchronously,
     * deletes an existing entry equal to the new one and writes the new one, so each save replaces
     * the previous one.
     */
    private void commitToListeningHistory() {
        ListeningHistoryEntry entry = null;
        if (!isLiveStream() && episode != null) {
            updateEpisodeListeningProgress();
            // TODO: it's possible listening to last episode query hasn't completed yet. will need to
            // chain queries so they happen only after the first has been commited to
            entry = new ListeningHistoryEntry(episode);
        }
        if (entry == null) {
            return;
        }
        final ListeningHistoryEntry newEntry = entry;
        final ListeningHistoryLoader loader = new ListeningHistoryLoader(this);
        // The query window runs from the start of the current day with no end bound.
        long startMillis = DateUtils.getStartOfCurrentDayMillis();
        long endMillis = ListeningHistoryLoader.TIMEFRAME_VALUE_UNSPECIFIED;
        loader.setListeningWindowSelection(startMillis,  endMillis);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(@NonNull Loader<Cursor> loader, Cursor cursor) {
                ListeningHistoryLoader historyLoader = (ListeningHistoryLoader)loader;
                List<ListeningHistoryEntry> entries = historyLoader.getEntries();
                int entryIdx = entries.indexOf(newEntry);
                if (entryIdx >= 0) {
                    ListeningHistoryEntry oldEntry = entries.get(entryIdx);
                    oldEntry.delete(AudioPlayerService.this);
                }
                newEntry.update(AudioPlayerService.this);
            }
        });
        loader.startLoading();
    }

    /**
     * Saves the live player position, which is 0 once the player has been released.
     */
    private void updateEpisodeListeningProgress() {
        updateEpisodeListeningProgress(getCurrentPositionMillis());
    }

    /**
     * Refreshes the episode from storage, stamps the last listen time and position, and writes it
     * back.
     */
    private void updateEpisodeListeningProgress(int positionMillis) {
        episode.read(this, false);
        episode.setLastListenMillis(DateUtils.currentTimeMillis());
        episode.setAudioProgress(positionMillis);
        episode.update(this);
    }

    /**
     * Example: a span that started 3000 ms ago adds 3000 ms; restarting sets the start to now so
     * the next call counts only new time, and false sets it to 0 so nothing is added until
     * playback begins again.
     */
    private synchronized void commitListeningProgress(boolean restarting) {
        if (playerStartTime > 0) {
            long listeningDurationMillis = DateUtils.currentTimeMillis() - playerStartTime;
            WnycSharedPreferences.getInstance(this).updateCumulativeListening(listeningDurationMillis);
        }
        playerStartTime  = restarting ? DateUtils.currentTimeMillis() : 0;
    }

    // convenience

    public boolean isLiveStream() {
        return broadcastType != null && broadcastType == BroadcastType.LIVE_STREAM;
    }

    @Nullable
    public Episode getEpisode() {
        return episode;
    }

    @Nullable
    public LiveStream getLiveStream() {
        return liveStream;
    }

    /**
     * Alive needs a known mode, a player object and a completed prepare.
     */
    public synchronized boolean isPlayerAlive() {
        if (broadcastType == null) {
            return false;
        }
        switch (broadcastType) {
            case ON_DEMAND:
            case LIVE_STREAM:
                return mediaPlayer != null && playerAlive;
            default:
                return false;
        }
    }

    /**
     * The isPlayerAlive check comes first so isPlaying is never called on a null player.
     */
    public boolean isPlayerPlaying() {
        return isPlayerAlive() && mediaPlayer.isPlaying();
    }

    /**
     * Compares episode ids as strings and never matches in live mode.
     */
    public boolean isCurrentlyPlayingEpisode(@NonNull String episodeId) {
        return isPlayerAlive() && !isLiveStream() && episode.getId().equals(episodeId);
    }

    /**
     * Live streams always count as URL streams; on demand, anything not served from the local file
     * or the file server counts as a URL stream.
     */
    private boolean isPlayerStreamingFromUrl() {
        return isPlayerAlive() && (isLiveStream() || !isPlayerStreamingFromLocalStorage());
    }

    /**
     * Local means the data source equals either the episode's local file name or the file server's
     * source.
     */
    private boolean isPlayerStreamingFromLocalStorage() {
        return isPlayerAlive() && !isLiveStream() &&  (dataSource.equals(episode.getLocalFileName()) || dataSource.equals(fileServer.getSource()));
    }

    /**
     * A dead player is rebuilt instead of started. Otherwise the flush timer is cancelled, and the
     * wifi lock and heartbeat start together with playback. A state error is only logged, and the
     * notification is refreshed either way.
     */
    private void startPlayer() {
        if (!isPlayerAlive()) {
            resumePlaybackWithNewPlayer();
            return;
        }
        try {
            stopFlushBufferTimer();
            mediaPlayer.start();
            acquireWifiLock();
            startHeartbeatTimer();
        } catch (IllegalStateException ise) {
            Timber.e(ise,"Playback start failure");
        }
        updatePlayerNotification();
    }

    /**
     * Pausing frees the wifi lock and, for live streams, arms the flush timer that releases the
     * idle player.
     */
    private void pausePlayer() {
        if (!isPlayerAlive()) {
            return;
        }
        try {
            mediaPlayer.pause();
            releaseWifiLock();
            startFlushBufferTimer();
        } catch (IllegalStateException ise) {
            Timber.e(ise,"Playback pause failure");
        }
    }

    /**
     * After seeking, the segment marker moves to the player position so the next delta is measured
     * from there.
     */
    private void performPlayerSeek(int millis) {
        if (!isPlayerAlive()) {
            return;
        }
        try {
            mediaPlayer.seekTo(millis);
            playbackStartMarker = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException ise) {
            Timber.e(ise,"audioplayerservice Playback seek failure");
        }
    }


    /**
     * Fetches all live streams, keeps the one matching the current stream, and reschedules the
     * refresh for the end of the current show. Example: an end time of 14:00:00 with the clock at
     * 13:45:00 gives 900000 ms. No match posts a stop event, which stops the service.
     */
    public void updateCurrentLiveStream() {
        RestClient.getCompleteLiveStreams(liveStreamList -> {
            final LiveStream currentLiveStream = LiveStream.updateCurrentLiveStream(liveStreamList, liveStream);
            if (currentLiveStream != null) {
                liveStream = currentLiveStream;
                WnycApplication.BUS.post(newPlaybackStatusEvent());
                String endDateTime = liveStream.getLiveStreamInformation().getCurrentShow().getEnd();
                long nextUpdateDelay = DateUtils.getDateInMillis(endDateTime, "yyyy-MM-dd'T'HH:mm:ss") - DateUtils.currentTimeMillis();
                backgroundThreadHandler.postDelayed(updateLiveStreamProgramRunnable, nextUpdateDelay);
            } else {
                WnycApplication.BUS.post(new OttoEvent.StopPlaybackEvent());
            }
        });
    }

    /**
     * Logs a target based on the saved progress, clamped to the range from 0 to the duration,
     * while the seek itself uses the player position. Example: at 100000 ms a forward skip seeks
     * to 115000, which is clamped to the buffered part and completes the story if it reaches the
     * duration.
     */
    @Subscribe
    public void seekToPositionEvent(OttoEvent.MoveAheadInTrackEvent moveAheadInTrackEvent){
        if(!isLiveStream()) {
            int currentPositionMillis = getCurrentPositionMillis();
            if(moveAheadInTrackEvent.isMoveAhead())
            {
                logListenAction("skip_15_forward", episode.getAudioProgress() + SKIP_MSECS > getDurationMillis() ? getDurationMillis() : episode.getAudioProgress() + SKIP_MSECS);
                currentPositionMillis += SKIP_MSECS;
                seekToPlayerPosition(currentPositionMillis, true);
            }
            else {
                logListenAction("skip_15_back", episode.getAudioProgress() - SKIP_MSECS >= 0 ? episode.getAudioProgress() - SKIP_MSECS : 0);
                currentPositionMillis -= SKIP_MSECS;
                seekToPlayerPosition(currentPositionMillis, true);
            }
        }
    }

    /**
     * Percent to milliseconds: 0.25 of 200000 gives 50000. Only a completed scrub is logged and
     * moves the player; during the scrub the clamped position is only sent to the UI.
     */
    @Subscribe
    public void seekToPositionEvent(OttoEvent.SeekToPositionEvent seekToPositionEvent) {
        if(!isLiveStream()) {
            seeking = true;
            int totalDuration = getDurationMillis();
            int seekPositionMillis = (int) (seekToPositionEvent.getSeekPositionPct() * totalDuration);
            if (seekToPositionEvent.isCompleted()) {
                logListenAction("set_position", seekPositionMillis);
            }
            seekPositionMillis = seekToPlayerPosition(seekPositionMillis, seekToPositionEvent.isCompleted());
            //fire event so progress indicator will jump in place while we scrub playback position
            WnycApplication.BUS.post(newUpdateListeningProgressEvent(seekPositionMillis));
        }
    }

    /**
     * Returns the clamped target position and, on a completed seek, applies it. Example: 120000 of
     * 200000 is 0.6; with 40 percent buffered and no online URL stream, it becomes 0.4, which is
     * 80000. Negative targets become 0, and a target at or past the duration completes the story.
     */
    private int seekToPlayerPosition(int seekPositionMillis, boolean seekCompleted) {
        final int totalDuration = getDurationMillis();
        if (totalDuration <= 0) {
            return getCurrentPositionMillis();
        }
        float seekPositionPct = seekPositionMillis / (float)totalDuration;
        // unless streaming online, seeking is limited to the buffered portion
        if (!isPlayerStreamingFromUrl() || !isOnline()) {
            seekPositionPct = Math.min(seekPositionPct, currentBufferingProgress/100f);
        }
        // floor playback at 0 in case skipping pct goes negative
        seekPositionMillis = Math.max((int)(totalDuration * seekPositionPct), 0);
        if (seekCompleted) {
            seeking = false;
            if (seekPositionMillis >= totalDuration) {
                onStreamingCompletion(true);
            } else {
                performPlayerSeek(seekPositionMillis);
            }
        }
        return seekPositionMillis;
    }

    /**
     * Bus entry point for the UI's play/pause toggle.
     */
    @Subscribe
    public void playOrPauseEvent(OttoEvent.PlayPauseEvent playPauseEvent) {
        playOrPauseAudio();
    }

    /**
     * pause() returns false when nothing was playing, and only then is play() tried.
     */
    private void playOrPauseAudio() {
        if (!pause()) {
            play();
        }
    }

    /**
     * Refused while waiting for the network or preparing, though the span start has already been
     * moved. Without focus nothing starts, yet the change is still notified and true is returned.
     * The marker is set to the resume point so deltas count from there.
     */
    private boolean play() {
        playerStartTime = DateUtils.currentTimeMillis();
        if (resumePlaybackIfConnectionRegained || playerPreparing) {
            // don't try to play another noise when playback is temporarily paused
            return false;
        }
        if (requestAudioFocus()) {
            if (isLiveStream()) {
                logListenAction("resume", false);
                playbackStartMarker = liveStreamListeningProgressMillis;
                startPlayer();
            } else {
                logListenAction("resume", false);
                playbackStartMarker = episode.getAudioProgress();
                startPlayer();
            }
        }
        notifyPlayStateChange();
        return true;
    }

    /**
     * Acts only on playing audio: pauses, saves history, logs the pause, and ends any pending
     * recovery wait so the stream does not resume on its own later.
     */
    private boolean pause() {
        Timber.d("notifications notify pause");
        if (isPlayerPlaying()) {
            pausePlayer();
            commitToListeningHistory();
            logListenAction("pause");
            if (resumePlaybackIfConnectionRegained) {
                resumePlaybackIfConnectionRegained = false;
                mainThreadHandler.removeCallbacks(onConnectionRecoveryPeriodCompleteRunnable);
            }
            notifyPlayStateChange();
            return true;
        }
        return false;
    }

    /**
     * Keeps the heartbeat in step with play state, refreshes the UI and notification, and opens
     * the listening span when playing or closes it when paused.
     */
    private void notifyPlayStateChange() {
        Timber.d("notifications notify play state changed");

        if (isPlayerPlaying()) {
            startHeartbeatTimer();
        } else {
            stopHeartbeatTimer();
        }
        WnycApplication.BUS.post(newPlaybackStatusEvent());
        updatePlayerNotification();
        commitListeningProgress(isPlayerPlaying());
    }

    /**
     * Removes the foreground status and its notification without stopping playback.
     */
    @Subscribe
    public void cancelNotification(OttoEvent.CancelNotificationEvent event) {
        stopForeground(true);
    }

    /**
     * Stopping the service runs onDestroy, which releases the player.
     */
    @Subscribe
    public void stopPlaybackEvent(OttoEvent.StopPlaybackEvent stopPlaybackEvent) {
        stopSelf();
    }

    /**
     * Always takes the new count. The loop starts only if it is not already running and an
     * immediate start was requested; a running loop simply picks up the new count.
     */
    @Subscribe
    public void startTimerEvent(OttoEvent.StartTimerEvent startTimerEvent) {
        timerCountdownSecs = startTimerEvent.getSecs();
        if (!timerRunning && startTimerEvent.shouldStartImmediately()) {
            timerRunning = true;
            postUpdateSleepTimerProgressRunnable();
        }
        WnycApplication.BUS.post(newTimerStatusEvent());
    }

    /**
     * Cancelling first keeps a single countdown loop on the background thread.
     */
    private void postUpdateSleepTimerProgressRunnable() {
        cancelUpdateSleepTimerProgressRunnable();
        backgroundThreadHandler.post(updateSleepTimerProgressRunnable);
    }

    private void cancelUpdateSleepTimerProgressRunnable() {
        backgroundThreadHandler.removeCallbacks(updateSleepTimerProgressRunnable);
    }

    /**
     * Runs on the background thread, so the pause is posted to the main thread; since audio is
     * playing, the toggle pauses.
     */
    private void onTimerCountdownComplete() {
        if (isPlayerPlaying()) {
            mainThreadHandler.post(()->playOrPauseAudio());
        }
        stopTimer();
    }

    @Subscribe
    public void stopTimerEvent(OttoEvent.StopTimerEvent stopTimerEvent) {
        stopTimer();
    }

    /**
     * With timerRunning false, the next tick neither reposts nor completes, so the loop ends.
     */
    private void stopTimer() {
        timerRunning = false;
        timerCountdownSecs = 0;
        WnycApplication.BUS.post(newTimerStatusEvent());
    }

    /**
     * Gives new subscribers the current sleep timer state on registration.
     */
    @Produce
    public OttoEvent.TimerStatusEvent produceTimerStatus() {
        return newTimerStatusEvent();
    }

    private OttoEvent.TimerStatusEvent newTimerStatusEvent() {
        return new OttoEvent.TimerStatusEvent(timerRunning, timerCountdownSecs);
    }

    /**
     * When the network returns during a recovery window, startPlayer rebuilds the released player
     * and resumes; when idle, the UI is refreshed so it can offer playback again.
     */
    @Subscribe
    public void onNetworkStateChanged(OttoEvent.NetworkStateChangeEvent networkStateChangeEvent) {
        if (isOnline()) {
            if (resumePlaybackIfConnectionRegained) {
                // playback required streaming which had been paused and is being resumed
                resumePlaybackIfConnectionRegained = false;
                mainThreadHandler.removeCallbacks(onConnectionRecoveryPeriodCompleteRunnable);
                startPlayer();
            } else if (!isPlayerAlive() && !playerPreparing) {
                WnycApplication.BUS.post(newPlaybackStatusEvent());
            }
        }
    }

    /**
     * Download progress for the playing episode becomes its buffered percentage, which limits
     * seeking and drives the missed-completion check; negative values are ignored.
     */
    @Subscribe
    public void onEpisodeDownloadProgressEvent(EpisodeDownloadProgressEvent episodeDownloadProgressEvent) {
        if (isCurrentlyPlayingEpisode(episodeDownloadProgressEvent.getEpisodeId())) {
            int progress = episodeDownloadProgressEvent.getProgress();
            if (progress < 0) {
                // ignore invalid progress values
                return;
            }
            currentBufferingProgress = progress;
        }
    }

    /**
     * If the cancelled download was feeding playback, the file server is stopped when it was the
     * source, and completion without finishing follows, which restarts from another source when
     * online or moves to the next local episode.
     */
    @Subscribe
    public void episodeDownloadCancelled(EpisodeDownloadCancelledEvent event) {
        if (isCurrentlyPlayingEpisode(event.getEpisode().getId()) && isPlayerStreamingFromLocalStorage()) {
            // playing episode had been streaming from local storage
            if (dataSource.equals(fileServer.getSource())) {
                fileServer.stop();
            }
            onStreamingCompletion(false);
        }
    }

    /**
     * Posted to the main thread, where completion without finishing saves the position and picks
     * the next source.
     */
    @Subscribe
    public void episodeDeleted(EpisodeDeletedEvent event) {
        if (isCurrentlyPlayingEpisode(event.getEpisode().getId()) && isPlayerStreamingFromLocalStorage()) {
            // playing episode had been streaming from local storage that has now been deleted
            mainThreadHandler.post(()->onStreamingCompletion(false));
        }
    }

    /**
     * Uses the live position; the overload below lets a scrub report a position the player has not
     * reached.
     */
    private OttoEvent.UpdateListeningProgressEvent newUpdateListeningProgressEvent() {
        return newUpdateListeningProgressEvent(getCurrentPositionMillis());
    }

    /**
     * Same state fields as the playback status event, without the episode, stream or program.
     */
    private OttoEvent.UpdateListeningProgressEvent newUpdateListeningProgressEvent(int currentPositionMillis) {
        return new OttoEvent.UpdateListeningProgressEvent(isPlayerAlive(), resumePlaybackIfConnectionRegained, playerPreparing, isPlayerPlaying(),
                currentPositionMillis, getBufferingPct(), getDurationMillis());
    }

    ////////////////////////////////////////////////////////////////////////
    // Convenience
    ////////////////////////////////////////////////////////////////////////

    private boolean isOnline() {
        // Delegates to the connection manager on every call, so each decision uses the current
        // connectivity.
        return networkConnectionManager.isConnectedToActiveNetwork(this);
    }

    /**
     * Only a live player gets a notification. A channel is created on Android O and later, and
     * startForeground is called again on each update, which both keeps the service in the
     * foreground and replaces the notification.
     */
    private void updatePlayerNotification() {
        if (!isPlayerAlive()) {
            Timber.d("notifications player not alive");
            return;
        }
        String title = isLiveStream() ? liveStream.getName() : program.getTitle();
        Timber.d("notifications title " + title);
        String channel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createChannel() : "";
        startForeground(FOREGROUND_SERVICE_ID, PlayerNotification.buildNotification(this, title, programImage, isPlayerPlaying(), isLiveStream(),channel));
    }

    /**
     * Live mode reports the tracked live progress, and a dead player reports 0.
     */
    private int getCurrentPositionMillis() {
        return isPlayerAlive() ? (isLiveStream() ? liveStreamListeningProgressMillis : mediaPlayer.getCurrentPosition()) : 0;
    }

    /**
     * Live streams and dead players report 0, which callers treat as no known duration.
     */
    private int getDurationMillis() {
        return isPlayerAlive() && !isLiveStream() ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Same 0 convention as the duration for live streams and dead players.
     */
    private int getBufferingPct() {
        return isPlayerAlive() && !isLiveStream() ? currentBufferingProgress : 0;
    }

    // back off temporarily when audio is paused to allow cellular and wifi to go to sleep
    private void startFlushBufferTimer() {
        // Only live streams are flushed; a paused on-demand player keeps its buffer.
        stopFlushBufferTimer();
        if(isLiveStream()) {
            flushBufferTimer = new Timer();
            TimerTask flushBufferTask = new TimerTask() {
                @Override
                public void run() {
                    mainThreadHandler.post(()->{
                        // Checked again on the main thread when the timer fires, since playback
                        // may have resumed or been released during the 30 s.
                        if (isPlayerAlive() && !isPlayerPlaying()) {
                            mediaPlayer.stop();
                            releasePlayer();
                        }
                    });
                }
            };
            flushBufferTimer.schedule(flushBufferTask, FLUSH_BUFFER_TIMEOUT);
        }
    }

    /**
     * Cancels and drops the flush timer; a failing cancel is ignored and the field is cleared
     * either way.
     */
    private void stopFlushBufferTimer() {
        try {
            if (flushBufferTimer != null) {
                flushBufferTimer.cancel();
            }
        } catch (Exception e) {
            // eat "timer already cancelled" errors
        } finally {
            flushBufferTimer = null;
        }
    }

    /**
     * Replaces any previous heartbeat, resets the heartbeat and position markers, and first checks
     * after 10 s.
     */
    private void startHeartbeatTimer() {
        stopHeartbeatTimer();
        heartbeatTimer = new Timer();
        lastHeartbeat = lastRecordedPosition = 0;
        heartbeatTimer.schedule(new HeartbeatTimerTask(), HEARTBEAT_TIMEOUT);
    }

    /**
     * Cancels and drops the heartbeat timer in the same way as the flush timer.
     */
    private void stopHeartbeatTimer() {
        try {
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
        } catch (Exception e) {
            // eat "timer already cancelled" errors
        } finally {
            heartbeatTimer = null;
        }
    }


    /**
     * Reports a stream drop with the mode, the item's description and whether a connection was
     * detected at the time.
     */
    private void logDrop() {
        analyticsLogger.logStreamDrop(
                isLiveStream() ? "Live Stream Playback Error" : "On-Demand Playback Error",
                isLiveStream() ? liveStream.getAnalyticsDescription() : episode.getAnalyticsDescription(),
                isOnline() ? "Internet Connection Detected" : "No Internet Connection");
    }

    /**
     * Time heard in the current segment. Example: marker 60000 with saved progress 90000 gives
     * 30000 ms; with no mode it is 0.
     */
    private long getDelta() {
        if (broadcastType == BroadcastType.ON_DEMAND) {
            return episode.getAudioProgress() - playbackStartMarker;
        } else if (broadcastType == BroadcastType.LIVE_STREAM) {
            return liveStreamListeningProgressMillis - playbackStartMarker;
        }
        return 0;
    }
	
    /**
     * Binder returned by onBind, through which bound clients reach the running service.
     */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
	
    /**
     * No scheduled program is tracked.
     */
    private ScheduledProgram getScheduledProgram() {
        return null;
    }

    /**
     * Takes the position from live progress or the episode's saved progress, and logs the segment
     * delta.
     */
    private void logListenAction(String action) {
        logListenAction(action, isLiveStream() ? liveStreamListeningProgressMillis : episode.getAudioProgress(), true);
    }

    /**
     * Same position source, with the caller choosing whether the delta is logged.
     */
    private void logListenAction(String action, boolean logDelta) {
        logListenAction(action, isLiveStream() ? liveStreamListeningProgressMillis : episode.getAudioProgress(), logDelta);
    }

    /**
     * Takes an explicit position and always logs the delta.
     */
    private void logListenAction(String action, long position) {
        logListenAction(action, position, true);
    }


    /**
     * @param action Lifecycle event - start, pause, resume, interrupt, finish, window_close
     * @param position track position in milliseconds
     * @param logDelta should delta be logged or zeroed out
     */
    private void logListenAction(String action, long position, boolean logDelta) {
        // The episode id is parsed as an integer in on-demand mode, and -1 fills the id slot of
        // the mode not in use.
        platformEventLogger.logListenAction(action, isLiveStream() ? "livestream" : "on_demand",
                isLiveStream() ? -1 : Integer.parseInt(episode.getId()),
                isLiveStream() ? liveStream.getId() : -1,
                WnycSharedPreferences.getInstance(this).getCurrentScreen(), position,
                logDelta ? getDelta() : 0,
                isLiveStream() ? "stream" : episode.getType(),
                new Date());
    }

    // helper used to help notification
    @NonNull
    @TargetApi(Build.VERSION_CODES.O)
    private synchronized String createChannel() {
        // Creates the low-importance channel each time a notification is built on Android O and
        // later; the channel id is returned even when no notification manager is available and the
        // service is being stopped.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        } else {
            stopSelf();
        }
        return CHANNEL_ID;
    }
}
