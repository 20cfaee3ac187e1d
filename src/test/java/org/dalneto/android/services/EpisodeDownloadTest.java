/*
 * Tests that saving an episode downloads its audio through the downloader service, and that
 * cancelling and unsaving stop the download and delete the file. Each test starts the service from
 * the detail screen's save button or from an intent built by hand. It then waits on bus events and
 * the database until the work is done. The test itself subscribes to the bus between setUp and
 * tearDown, and it records events in `events` in the order they arrive. Some tests close the local
 * server and listen on its port directly, so they can choose each byte of the HTTP answer and when
 * it is sent.
 */
package org.dalneto.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.dalneto.android.R;
import org.dalneto.android.activities.EpisodeDetailActivity;
import org.dalneto.android.activities.EpisodeDetailActivityTest;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.database.WnycDatabaseManager;
import org.dalneto.android.events.EpisodeDeletedEvent;
import org.dalneto.android.events.EpisodeDownloadProgressEvent;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.net.Station;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EpisodeDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Progress events are kept as "STATUS progress" strings so tests can match them with contains,
     * for example "LOCAL 100". Deletion events are kept as objects so their fields can be read.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * The rule supplies the local server that byHand takes over.
     */
    @Rule public final Station station = new Station();

    @Subscribe
    public void onProgress(EpisodeDownloadProgressEvent event) {
        events.add(event.getDownloadStatus() + " " + event.getProgress());
    }

    @Subscribe
    public void onDeleted(EpisodeDeletedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Granting write permission and turning on auto-download before each test makes the
        // service run the same way every time.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WnycSharedPreferences.getInstance(app).updateAutoDownloadStatus(true);
        // Registers this instance so the @Subscribe methods receive events; tearDown must
        // unregister it, or later tests would still see events reach this object.
        WnycApplication.BUS.register(this);
    }

    @After
    public void tearDown() {
        WnycApplication.BUS.unregister(this);
    }

    private Episode stored(String id) {
        return WnycDatabaseManager.getInstance(app).getEpisodeById(id);
    }

    /** Saves the episode on its detail screen: returns the start of the download service that saving asks for. */
    private Intent save(EpisodeDetailActivity activity) {
        activity.findViewById(R.id.save_status_image_button).performClick();
        // Takes the intent off the shadow's queue of started services, so each call returns the
        // next start and not the same one again.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(WnycEpisodeDownloaderService.class.getName(), download.getComponent().getClassName());
        return download;
    }

    /** Saves the episode on its detail screen and runs the download service that saving starts. */
    private ServiceController<WnycEpisodeDownloaderService> saveAndDownload(EpisodeDetailActivity activity) {
        // The start id is 1 because this is the first start the built service receives.
        return Robolectric.buildService(WnycEpisodeDownloaderService.class, save(activity)).create().startCommand(0, 1);
    }

    /** Marks the episode for download, as saving does: returns the start of the download service it asks for. */
    private Intent toDownload(Episode episode) {
        // Sets the episode's download fields, with its local file name among them, before the
        // extra is attached, so the intent carries them.
        episode.downloadToLocalStorage(app, false);
        return new Intent(app, WnycEpisodeDownloaderService.class).putExtra("episode", episode);
    }

    /** Takes over the stand-in's port: the test answers the app's requests itself. */
    private ServerSocket byHand() throws IOException {
        int port = station.server().getListeningPort();
        // The server is stopped first so that its port is free; binding the ServerSocket while the
        // server still listened would fail.
        station.server().stop();
        return new ServerSocket(port);
    }

    /** Answers a request as a server that ignores Range does: with a whole file of the given length, of which it sends the bytes given. */
    private static void answer(Socket request, int length, byte[] bytes) throws IOException {
        // A 200 with no Content-Range, not a 206, tells the app the whole file follows from byte
        // 0. Content-Length may be larger than the bytes sent, which leaves the download part-way.
        request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes());
        request.getOutputStream().write(bytes);
    }

    /** Unsaves a downloaded episode: the screen asks first; returns the delete service it starts. */
    private Intent confirmUnsave(EpisodeDetailActivity activity) {
        // The looper is idled so the screen shows the saved state before the click; the click then
        // opens the confirmation dialog and does not save again.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.save_status_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the dialog is the only fragment attached, so it sits at index 0.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.positive_button).performClick();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void savingDownloadsTheAudioWithProgressAndMarksItDownloaded() throws Exception {
        EpisodeDetailActivity activity = EpisodeDetailActivityTest.open(Playback.episodes("city-desk").get(0));
        saveAndDownload(activity);
        Station.idleUntil(() -> events.contains("LOCAL 100"));

        Episode episode = stored("1003");
        assertTrue(episode.isSaved());
        File file = new File(episode.getLocalFileName());
        // The file must sit under the app's external files directory.
        assertTrue(file.getPath(), file.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
        // A complete download has exactly the byte count the episode reports.
        assertEquals(episode.getTotalByteCount(), file.length());
        assertEquals(DownloadStatus.LOCAL, episode.getDownloadStatus());
        assertTrue(events.toString(), events.get(0).toString().startsWith("IN_PROGRESS"));
    }

    @Test
    public void aFileWhollyWrittenBeforeTheDownloadStartsIsMarkedDownloaded() throws Exception {
        Episode episode = Playback.episodes("city-desk").get(0);
        byte[] audio = new URL(episode.getEpisodeAttributes().getAudio()).openStream().readAllBytes();
        // The stored total must equal the file's length, so the service finds nothing left to
        // fetch.
        episode.setTotalByteCount(audio.length);
        Intent download = toDownload(episode);
        Files.write(new File(episode.getLocalFileName()).toPath(), audio); // its status was not stored yet
        Robolectric.buildService(WnycEpisodeDownloaderService.class, download).create().startCommand(0, 1);

        Station.idleUntil(() -> !events.isEmpty());
        // Exactly one event is expected, with no IN_PROGRESS before it: the service marks the file
        // done without downloading.
        assertEquals("[LOCAL 100]", events.toString());
        assertEquals(DownloadStatus.LOCAL, stored("1003").getDownloadStatus());
    }

    @Test
    public void resumingFromAServerThatIgnoresTheRangeWritesTheFileOver() throws Exception {
        Episode episode = Playback.episodes("city-desk").get(0);
        Intent download = toDownload(episode);
        File file = new File(episode.getLocalFileName());
        // Leaves 1000 bytes on disk, so the service resumes and asks for a range starting at byte
        // 1000.
        Files.write(file.toPath(), new byte[1000]); // a download cut short
        byte[] audio = new byte[5000];
        Arrays.fill(audio, (byte) 1);
        try (ServerSocket byHand = byHand()) {
            Robolectric.buildService(WnycEpisodeDownloaderService.class, download).create().startCommand(0, 1);
            answer(byHand.accept(), audio.length, audio);
            Station.idleUntil(() -> events.contains("LOCAL 100"));
        }
        // The file must hold exactly the 5000 bytes. Appending them to the 1000 already there
        // would give 6000 bytes, starting with zeros.
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anEpisodeSavedWhileThePendingDownloadsLoadIsDownloadedOnce() throws Exception {
        Intent download = save(EpisodeDetailActivityTest.open(Playback.episodes("city-desk").get(0)));
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR; // where the service's loader runs
        // The count is read before the service starts, so a later increase shows that its loader
        // has finished.
        long loaded = loads.getCompletedTaskCount();
        try (ServerSocket byHand = byHand()) {
            ServiceController<WnycEpisodeDownloaderService> service = Robolectric.buildService(WnycEpisodeDownloaderService.class,
                    new Intent(app, WnycEpisodeDownloaderService.class)).create().startCommand(0, 1); // reloads the pending downloads
            // The saved episode arrives while the reload is still running, so it is queued before
            // the pending list comes back with the same episode in it.
            service.withIntent(download).startCommand(0, 2);
            // Only one request is accepted. A second download of the episode would have no server
            // to answer it.
            Socket request = byHand.accept();
            Station.idleUntil(() -> loads.getCompletedTaskCount() > loaded);
            shadowOf(Looper.getMainLooper()).idle(); // the pending downloads, the saved one among them, reach the service

            answer(request, 1000, new byte[1000]);
            // The service stops itself only when its queue is empty, so a duplicate queue entry
            // would keep it running.
            Station.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
            assertTrue(shadowOf(service.get()).isStoppedBySelf()); // its queue is empty: no second download
        }
    }

    @Test
    public void cancellingStopsTheDownload() throws Exception {
        EpisodeDetailActivity activity = EpisodeDetailActivityTest.open(Playback.episodes("city-desk").get(0));
        ServiceController<WnycEpisodeDownloaderService> service;
        Socket download;
        try (ServerSocket silent = byHand()) {
            service = saveAndDownload(activity);
            // The connection is never answered, so the download blocks on it until it is
            // cancelled.
            download = silent.accept(); // the audio request, left waiting for an answer
            confirmUnsave(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(service.get()).isStoppedBySelf()); // its queue is empty: the download is dropped
        }
        // Closing the accepted socket lets go of the request the dropped download left open.
        download.close();
    }

    @Test
    public void cancellingTheRunningDownloadStopsItWhileTheNextOneStarts() throws Exception {
        List<Episode> episodes = Playback.episodes("city-desk");
        try (ServerSocket byHand = byHand()) {
            ServiceController<WnycEpisodeDownloaderService> service = Robolectric.buildService(
                    WnycEpisodeDownloaderService.class, toDownload(episodes.get(0))).create().startCommand(0, 1);
            service.withIntent(toDownload(episodes.get(1))).startCommand(0, 2);
            Socket first = byHand.accept();
            // 4096 of the 12288 bytes the answer announces gives progress 33 (4096 / 12288 is one
            // third).
            answer(first, 12288, new byte[4096]);
            Station.idleUntil(() -> events.contains("IN_PROGRESS 33"));
            episodes.get(0).deleteFromLocalStorage(app); // cancels it: a new download takes the next episode

            // Another 4096 bytes would take the total to 8192 of 12288, which is progress 66 if
            // anything still read them.
            first.getOutputStream().write(new byte[4096]);
            try {
                // Reads until the download side closes the connection. A reset from that side is
                // also an ending, so it is ignored.
                first.getInputStream().readAllBytes(); // until the cancelled download lets go
            } catch (SocketException reset) { }
            // Destroying the service ends the second episode's download before the server socket
            // closes.
            service.destroy();
        }
        assertFalse(events.toString(), events.contains("IN_PROGRESS 66")); // it read no further
    }

    @Test
    public void unsavingADownloadAsksThenDeletesTheFile() throws Exception {
        EpisodeDetailActivity activity = EpisodeDetailActivityTest.open(Playback.episodes("city-desk").get(0));
        saveAndDownload(activity);
        Station.idleUntil(() -> stored("1003").getDownloadStatus() == DownloadStatus.LOCAL);
        File file = new File(stored("1003").getLocalFileName());

        assertTrue(file.exists());
        Intent delete = confirmUnsave(activity);
        assertEquals(DeleteDownloadedEpisodeService.class.getName(), delete.getComponent().getClassName());
        // Calls onHandleIntent directly, so the delete runs on this thread before the assertions.
        Robolectric.buildService(DeleteDownloadedEpisodeService.class, delete).create().get().onHandleIntent(delete);
        // Runs what the delete posted to the main looper, so the deletion event has been recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertEquals(DownloadStatus.REMOTE_ONLY, stored("1003").getDownloadStatus());
        assertFalse(stored("1003").isSaved());
        // The deletion event is the last one recorded, after every progress event of the earlier
        // download.
        EpisodeDeletedEvent deleted = (EpisodeDeletedEvent) events.get(events.size() - 1);
        assertTrue(deleted.isSuccess());
        assertEquals("1003", deleted.getEpisode().getId());
    }
}
