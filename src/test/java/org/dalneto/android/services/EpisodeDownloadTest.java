package org.dalneto.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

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
    private final List<Object> events = new ArrayList<>();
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
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WnycSharedPreferences.getInstance(app).updateAutoDownloadStatus(true);
        WnycApplication.BUS.register(this);
    }

    @After
    public void tearDown() {
        WnycApplication.BUS.unregister(this);
    }

    private Episode stored(String id) {
        return WnycDatabaseManager.getInstance(app).getEpisodeById(id);
    }

    /** Saves the episode on its detail screen and runs the download service that saving starts. */
    private ServiceController<WnycEpisodeDownloaderService> saveAndDownload(EpisodeDetailActivity activity) {
        activity.findViewById(R.id.save_status_image_button).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(WnycEpisodeDownloaderService.class.getName(), download.getComponent().getClassName());
        return Robolectric.buildService(WnycEpisodeDownloaderService.class, download).create().startCommand(0, 1);
    }

    /** Unsaves a downloaded episode: the screen asks first; returns the delete service it starts. */
    private Intent confirmUnsave(EpisodeDetailActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.save_status_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        assertTrue(file.getPath(), file.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
        assertEquals(episode.getTotalByteCount(), file.length());
        assertEquals(DownloadStatus.LOCAL, episode.getDownloadStatus());
        assertTrue(events.toString(), events.get(0).toString().startsWith("IN_PROGRESS"));
    }

    @Test
    public void cancellingStopsTheDownload() throws Exception {
        EpisodeDetailActivity activity = EpisodeDetailActivityTest.open(Playback.episodes("city-desk").get(0));
        int port = station.server().getListeningPort();
        station.server().stop();
        ServiceController<WnycEpisodeDownloaderService> service;
        Socket download;
        try (ServerSocket silent = new ServerSocket(port)) {
            service = saveAndDownload(activity);
            download = silent.accept(); // the audio request, left waiting for an answer
            confirmUnsave(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(service.get()).isStoppedBySelf()); // its queue is empty: the download is dropped
        }
        download.close();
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
        Robolectric.buildService(DeleteDownloadedEpisodeService.class, delete).create().get().onHandleIntent(delete);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertEquals(DownloadStatus.REMOTE_ONLY, stored("1003").getDownloadStatus());
        assertFalse(stored("1003").isSaved());
        EpisodeDeletedEvent deleted = (EpisodeDeletedEvent) events.get(events.size() - 1);
        assertTrue(deleted.isSuccess());
        assertEquals("1003", deleted.getEpisode().getId());
    }
}
