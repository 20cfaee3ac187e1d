/*
 * Downloads episode audio files to local storage in the background, resuming partly written files
 * with HTTP Range requests. Episodes enter a queue either one at a time from a start intent or as
 * a batch of pending downloads delivered by DownloadStateLoader. A single IOThread works on the
 * head of the queue, retrying after a short sleep until an attempt limit is reached. After each
 * attempt the episode's status is written to the database as IN_PROGRESS, LOCAL or FAILED, and a
 * progress event is posted on the application bus. THREAD_LOCK guards the queue, which is shared
 * by the main thread, the loader callback, the bus subscriber and the worker thread.
 */
package org.dalneto.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.dalneto.android.NetworkConnectionManager;
import org.dalneto.android.NetworkConnectionManagerImpl;
import org.dalneto.android.application.Constants;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.database.loaders.DownloadStateLoader;
import org.dalneto.android.events.EpisodeDownloadCancelledEvent;
import org.dalneto.android.events.EpisodeDownloadProgressEvent;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.utils.PermissionUtils;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycSharedPreferences;

import timber.log.Timber;

@Instrumented
public class WnycEpisodeDownloaderService extends Service implements Loader.OnLoadCompleteListener<Cursor> {

    /**
     * Held whenever episodeQueue is changed, since the main thread, the loader callback, the
     * cancel subscriber and IOThread all touch it.
     */
    private final Object THREAD_LOCK = new Object();

    public static final int BYTES_BUFFER_SIZE = 4096;

    /**
     * With attemptCount starting at 0, a persistently failing episode is downloaded seven times:
     * failures one through six raise the count to 6, and the seventh failure finds it equal to the
     * limit and marks the episode FAILED.
     */
    private static final int ATTEMPT_LIMIT = 6;

    /**
     * Each retry sleeps this many milliseconds, and the same value is used for every attempt.
     */
    private static final int EXPONENTIAL_BACKOFF_BASE_TIME = 100;
    /**
     * Both timeouts are in milliseconds, so ten seconds each.
     */
    private static final int IO_STREAM_READ_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Counts the retries for the current queue head only; it is reset to 0 whenever the queue
     * advances or is reloaded.
     */
    private int attemptCount;

    /**
     * The head is the episode currently being downloaded. It stays in the queue until it succeeds
     * or fails, so a cancel that matches position 0 refers to the active download.
     */
    private volatile LinkedList<Episode> episodeQueue;

    private DownloadStateLoader episodesLoader;

    private volatile IOThread ioThread;


    private LocalBinder binder = new LocalBinder();
    private NetworkConnectionManager networkConnectionManager = new NetworkConnectionManagerImpl();

    public class LocalBinder extends Binder {
        public WnycEpisodeDownloaderService getService() {
            return WnycEpisodeDownloaderService.this;
        }
    }

    /**
     * A start without an episode makes onStartCommand reload all pending downloads from the
     * loader.
     */
    public static void launchService(Context context) {
        launchService(context, null);
    }

    public static void launchService(final Context context, final Episode episode) {

        // Without storage permission nothing is started, so no download can run.
        if (!PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }

        Intent i = new Intent(context, WnycEpisodeDownloaderService.class);
        if (episode != null) {
            i.putExtra("episode",episode);
        }
        // startService throws IllegalStateException when the app may not start a background
        // service; the error is logged and the request is dropped.
        try {
            context.startService(i);
        } catch (IllegalStateException e) {
            Timber.e(e, "Failure launching service");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The duplicate check depends on Episode's equals, so an episode that is already queued is
        // neither added again nor restarted.
        if (intent != null && intent.hasExtra("episode")) {
            synchronized (THREAD_LOCK) {
                // retrieve episode from passed intent
                Episode episode = intent.getParcelableExtra("episode");
                // make sure queue does not already contain episode
                if (!episodeQueue.contains(episode)) {
                    // add episode to queue
                    episodeQueue.add(episode);
                    startIOThread();
                }
            }
        } else if (intent != null){
            // a start without an episode reloads the pending downloads
            resetDownloadState();
        }

        // Because the service is not sticky, a killed service is not recreated; pending work
        // resumes only on the next launchService call.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue and the loader are created before any start command or load callback can use
        // them.
        episodeQueue = new LinkedList<>();
        episodesLoader = new DownloadStateLoader(this);
        episodesLoader.registerListener(0, this);
        // Registering on the bus is what lets cancelDownload receive cancel events.
        WnycApplication.BUS.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker is stopped first so it does not keep writing after the loader and bus are
        // released.
        terminateIOThread();
        if (episodesLoader != null) {
            episodesLoader.unregisterListener(this);
            episodesLoader.cancelLoad();
            episodesLoader.stopLoading();
        }
        WnycApplication.BUS.unregister(this);
    }

    @Override
    public void onLoadComplete(Loader loader, Cursor newCursor) {

        // removeAll followed by addAll keeps the existing order and appends only the new episodes;
        // for example, a queue of [A, B] and a loaded list of [B, C] becomes [A, B, C].
        List<Episode> episodes = ((DownloadStateLoader) loader).getEpisodes();
        if (episodes != null) {
            synchronized (THREAD_LOCK) {
                // add pending episodes not queued yet to existing queue
                episodes.removeAll(episodeQueue);
                episodeQueue.addAll(episodes);
            }

            // The loader is stopped after one delivery; resetDownloadState restarts it when a
            // reload is wanted.
            loader.stopLoading();
            startIOThread();
        }
    }

    /**
     * This does nothing while a worker is running. With an empty queue it stops the service, so an
     * empty pending list from the loader ends the service.
     */
    private void startIOThread() {
        if (!episodeQueue.isEmpty() && !isIOInProgress()) {
            ioThread = new IOThread();
            ioThread.start();
        } else if (episodeQueue.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Clearing running ends the run loop, and interrupting cuts a backoff sleep short and stops
     * the copy loop at its next check.
     */
    private void terminateIOThread() {
        if (isIOInProgress()) {
            ioThread.terminate();
            ioThread.interrupt();
        }
    }

    private boolean isIOInProgress() {
        return (ioThread != null && ioThread.running);
    }

    /**
     * The resume offset is the current length of the local file. For example, a 1048576-byte
     * partial file leads to a "bytes=1048576-" request. An episode with no local file name has its
     * count set to the limit, so the retry path records it as failed at once.
     */
    private void downloadEpisode(Episode episode) {

        String localFile = episode.getLocalFileName();
        if (!TextUtils.isEmpty(localFile)) {

            int localFileSize = (int) new File(localFile).length();
            Timber.d("episode download service bytes read " + localFileSize);
            performIO(episode, localFileSize, episode.getTotalByteCount());
        } else {
            attemptCount = ATTEMPT_LIMIT;
        }
    }

    /**
     * Writes to the database first re-read the episode and then update only the changed fields.
     */
    private void performIO(Episode episode, int bytesRead, int totalByteCount) {


        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("nyprBrowserId", WnycSharedPreferences.getInstance(this).getBrowserId());
            params.put("nyprAccessMode", "download");
            String url = StringUtils.appendParametersToUrlAsString(episode.getEpisodeAttributes().getAudio(), params);

            URL fileUrl = new URL(url);
            Timber.d("episode download service new url " + fileUrl);

            urlConnection = (HttpURLConnection)
                    URLConnectionInstrumentation.openConnection(fileUrl.openConnection());
            Timber.d("episode download service open connection");
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(IO_STREAM_READ_TIMEOUT);
            // At offset 0 this asks for the whole file.
            urlConnection.setRequestProperty("Range", "bytes=" + bytesRead + "-");
            urlConnection.setRequestProperty("User-Agent", Constants.USER_AGENT);
            Timber.d("episode download service set request property");
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Any other status code writes nothing and leaves the status short of LOCAL, so the
            // run loop treats the attempt as failed and retries.
            if (responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // a server that ignores the range sends the whole file: write it over
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // A 200 response body starts at byte 0, so the offset is reset and the file is
                    // later opened without append.
                    bytesRead = 0;
                }
                // if total byte count on API is broken, fallback to connection stated size
                if (totalByteCount <= 0) {
                    totalByteCount = urlConnection.getContentLength();
                }
                Timber.d("episode download service totalbytes read " + totalByteCount);

                // Without a usable size, progress cannot be computed; the method returns and the
                // attempt counts as failed.
                if (totalByteCount <=0) {
                    return;
                }

                // Starting from the resumed percentage means the first event inside the loop fires
                // only when the percentage actually grows.
                int lastProgress = getProgress(bytesRead, totalByteCount);

                if (bytesRead < totalByteCount) {
                    // update total byte count
                    episode.read(this, false);
                    episode.setTotalByteCount(totalByteCount);
                    episode.setDownloadStatus(DownloadStatus.IN_PROGRESS);
                    episode.update(this);
                    // report in-progress download
                    WnycApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(),
                            DownloadStatus.IN_PROGRESS, getProgress(bytesRead, totalByteCount)));
                }

                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                // The output file is opened in append mode only when resuming from a non-zero
                // offset.
                outputStream = new FileOutputStream(episode.getLocalFileName(), bytesRead > 0);

                byte[] data = new byte[BYTES_BUFFER_SIZE];
                int count;
                // An interrupt is noticed only between reads, and the episode is then left as
                // IN_PROGRESS.
                while ((count = inputStream.read(data)) != -1 && !Thread.currentThread().isInterrupted()) {

                    bytesRead += count;

                    outputStream.write(data, 0, count);
                    // update episode progress

                    int newProgress = getProgress(bytesRead, totalByteCount);
                    // only update db and report progress to UI if % increment changed
                    if (newProgress > lastProgress) {
                        lastProgress = newProgress;
                        WnycApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(),
                                DownloadStatus.IN_PROGRESS, newProgress));
                        episode.read(this, false);
                        episode.setLocalFileSize(bytesRead);
                        episode.update(this);
                    }

                }

                // If the stream ends early, the status stays IN_PROGRESS and the next attempt
                // resumes from the new file length.
                if (bytesRead >= totalByteCount) {
                    // update episode
                    episode.read(this, false);
                    episode.setLocalFileSize(bytesRead);
                    episode.setDownloadStatus(DownloadStatus.LOCAL);
                    episode.update(this);
                    WnycApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.LOCAL, 100));
                }
            }

        } catch (IOException e) {
            // Timeouts and other I/O errors are logged and swallowed, and the run loop's status
            // check decides whether to retry.
            Timber.e(e, "Failure downloading episode '%s'", episode.getEpisodeAttributes().getTitle());

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {}

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Dividing as doubles avoids integer truncation: 1500000 of 3000000 gives 50. Callers only
     * pass a positive totalByteCount.
     */
    private int getProgress(int bytesRead, int totalByteCount) {
        return (int)((double)bytesRead/(double)totalByteCount * 100);
    }

    /**
     * Performs a linear search by episode id and returns -1 if the id is absent. The caller holds
     * THREAD_LOCK.
     */
    private int getEpisodePosition(String episodeId) {

        int position = -1;
        int size = episodeQueue.size();

        for (int i = 0; i < size; i++) {
            Episode queuedEpisode = episodeQueue.get(i);
            if (TextUtils.equals(queuedEpisode.getId(), episodeId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Stops the worker and empties the queue, then restarts the loader, whose onLoadComplete
     * refills the queue and starts a fresh worker. Called from onStartCommand and from IOThread
     * when it is interrupted.
     */
    private void resetDownloadState() {
        terminateIOThread();
        attemptCount = 0;
        episodeQueue.clear();
        episodesLoader.reset();
        episodesLoader.startLoading();
    }

    private class IOThread extends Thread {

        private volatile boolean running = true;

        public void run() {
            while(running) {
                // break out of thread if interrupted
                if (Thread.interrupted()) {
                    // reload queue on break
                    resetDownloadState();
                    break;
                }
                // retrieve first episode in queue
                Episode episode;

                synchronized (THREAD_LOCK) {

                    // if queue is empty, exit thread
                    if(episodeQueue.isEmpty()) {
                        // Once the queue is drained, the service stops itself and the thread ends.
                        stopSelf();
                        return;
                    }
                    // peek rather than poll keeps the head queued during the download, so
                    // duplicates are still rejected and cancel can find it.
                    episode = episodeQueue.peek();
                }

                // abort attempt each time network connection is not available
                if (!networkConnectionManager.isConnectedToActiveNetwork(WnycEpisodeDownloaderService.this)) {
                    // Pinning the count at the limit makes the offline episode fail immediately
                    // instead of retrying, and the queue moves on.
                    attemptCount = ATTEMPT_LIMIT;
                    attemptDownloadAfterDelay(episode);
                    continue;
                }

                // download episode
                downloadEpisode(episode);
                // Success is judged only by performIO having set the status to LOCAL.
                boolean downloaded = (episode.getDownloadStatus() == DownloadStatus.LOCAL);


                if(!downloaded) {
                    // attempt to download file after delay
                    attemptDownloadAfterDelay(episode);
                } else {
                    // advance to next episode in queue
                    downloadNextEpisode();
                }
            }
        }

        public void terminate() {
            running = false;
        }

        private void downloadNextEpisode() {
            attemptCount = 0;
            synchronized (THREAD_LOCK) {
                // The queue may have been emptied by a cancel or a reload while the download ran.
                if(!episodeQueue.isEmpty()) {
                    episodeQueue.remove();
                }
            }
        }

        private void attemptDownloadAfterDelay(Episode episode) {
            if (attemptCount == ATTEMPT_LIMIT) {
                // store failed state
                episodeFailed(episode);
                // move onto next episode in queue
                downloadNextEpisode();
            } else {
                attemptCount++;
                try {
                    sleep(EXPONENTIAL_BACKOFF_BASE_TIME);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets the run loop's Thread.interrupted check
                    // see it and reload.
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void episodeFailed(Episode episode) {
            // store failed state and report event
            episode.read(WnycEpisodeDownloaderService.this, false);
            episode.setDownloadStatus(DownloadStatus.FAILED);
            episode.update(WnycEpisodeDownloaderService.this);
            WnycApplication.BUS.post(new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.FAILED));
        }
    }

    @Subscribe
    public void cancelDownload(EpisodeDownloadCancelledEvent event) {

        synchronized (THREAD_LOCK) {
            int queuePosition = getEpisodePosition(event.getEpisode().getId());
            if (queuePosition >= 0) {
                // The head is the active download, so its worker is stopped before removal.
                // startIOThread then starts a new worker for the next head, or stops the service
                // if none is left. For any other position the running worker is left alone.
                if (queuePosition == 0) {
                    terminateIOThread();
                }
                episodeQueue.remove(queuePosition);
                startIOThread();

            }
        }
    }
}
