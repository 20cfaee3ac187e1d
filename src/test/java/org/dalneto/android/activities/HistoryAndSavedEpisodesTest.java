/*
 * Tests the history and saved-episodes screens of HomeActivity against the station server. Before
 * each test the program list and the first program's first page of episodes are loaded through the
 * app's own loaders off the main thread, so the tests can save those episodes. Tests reach each
 * screen through the toolbar menu or the activity's handler, then wait with idleUntil and settle
 * until lists fill before reading rows. Swipes are built from raw MotionEvents dispatched to a
 * row, and deleting a downloaded episode is checked through its confirmation dialog and the
 * service it starts.
 */
package org.dalneto.android.activities;

import static org.dalneto.android.activities.HomeActivityTest.settle;
import static org.dalneto.android.activities.HomeActivityTest.startHome;
import static org.dalneto.android.net.Station.idleUntil;
import static org.dalneto.android.net.Station.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.R;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.ListeningHistoryEntry;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.Station;
import org.dalneto.android.net.loaders.ProgramsLoader;
import org.dalneto.android.net.loaders.WnycEpisodesLoader;
import org.dalneto.android.services.DeleteDownloadedEpisodeService;
import org.dalneto.android.services.Playback;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.dalneto.android.views.SwipeToDeleteEpisodeView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndSavedEpisodesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final Station station = new Station();
    private List<Episode> stories;

    @Before
    public void cacheCityDeskStories() throws Exception {
        Screens.noPlayerRunning();
        // shows.get(0) is the program whose stories every test saves; its episodes are kept in the
        // stories field.
        List<Program> shows = offMainThread(new ProgramsLoader(app)::loadInBackground);
        stories = offMainThread(new WnycEpisodesLoader(app, shows.get(0), 1)::loadInBackground);
    }

    /**
     * Marks the episode saved, sets its download status and writes it with update; the status
     * decides whether a swipe unsaves at once or asks first.
     */
    private static void save(Episode episode, HomeActivity activity, DownloadStatus status) {
        episode.setSaved(true, activity);
        episode.setDownloadStatus(status);
        episode.update(activity);
    }

    @Test
    public void historyShowsStatsAndTheListeningHistoryAndARowOpensItsProgram() throws Exception {
        // 150 * 60 * 1000 ms is 150 minutes, or 2.5 hours, and the streamed hours count later
        // reads "2", so the shown count drops the fraction.
        WnycSharedPreferences.getInstance(app).updateCumulativeListening(150 * 60 * 1000L);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        // Only this one story is saved, which is why the saved count below reads "1".
        save(stories.get(1), activity, DownloadStatus.REMOTE_ONLY);

        HomeActivityTest.menu(activity, "History");
        TextView saved = activity.findViewById(R.id.saved_shows_count_text);
        RecyclerView history = activity.findViewById(R.id.history_recycler_view);
        idleUntil(() -> history.getVisibility() == View.GONE); // nothing listened to yet
        // The entry is written straight to storage while the screen is already up; the screen
        // shows it only after the pause and resume on the next line.
        new ListeningHistoryEntry(Playback.episodes("night-music").get(0)).update(app);
        home.pause().resume(); // back on the screen after listening
        idleUntil(() -> history.getAdapter().getItemCount() == 1 && "1".contentEquals(saved.getText()));
        settle(100);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.streamed_hours_count_text)).getText().toString());
        assertTrue(GoogleAnalytics.getInstance(app).newTracker(R.xml.release_google_analytics_tracker).getHits().stream()
                .anyMatch(hit -> "History".equals(hit.get("&cd")))); // the fragment's own screen view
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Two sets from the studio", ((TextView) row.findViewById(R.id.episode_title_text)).getText().toString());
        ImageView noImage = row.findViewById(R.id.image_view); // Night Music has no image
        noImage.setImageDrawable(new ColorDrawable(Color.RED)); // the picture of the entry the row showed before
        // Rebinding position 0 must clear the picture the recycled row held, since this entry has
        // no image of its own to load.
        history.getAdapter().bindViewHolder(history.findViewHolderForAdapterPosition(0), 0);
        assertNull(noImage.getDrawable());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("night-music", ((Program) started.getParcelableExtra("program")).getProgramName());
    }

    /** Flings the row to the right, as a finger would. */
    private static void swipeRight(View row) {
        // All four events share one down time and come 20 ms apart at y 10: a DOWN at x 10, MOVEs
        // at 150 and 300, and an UP at 450, about 440 px in 60 ms.
        long down = SystemClock.uptimeMillis();
        float[] xs = {10, 150, 300, 450};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action, xs[i], 10, 0);
            row.dispatchTouchEvent(event);
            event.recycle();
        }
        // A second of looper time lets the fling's animation and what follows it run before the
        // list is read.
        settle(1000);
    }

    private static Episode episodeOf(View row) {
        // Each row of the saved list is a SwipeToDeleteEpisodeView, and its item is the episode
        // that row shows.
        return ((SwipeToDeleteEpisodeView) row).getItem();
    }

    @Test
    public void savedEpisodesSwipeAwayWithConfirmationForDownloadsAndATapPlays() throws Exception {
        HomeActivity activity = startHome();
        save(stories.get(0), activity, DownloadStatus.REMOTE_ONLY);
        save(stories.get(1), activity, DownloadStatus.LOCAL);
        HomeActivityTest.menu(activity, "Saved");
        ListView list = activity.findViewById(R.id.saved_episodes_list_view);
        idleUntil(() -> list.getChildCount() == 2);
        settle(100);

        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick(); // the row's SavedEpisodeView
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("isOnDemandProgram", false));
        assertEquals("1003", ((Episode) play.getParcelableExtra("episode")).getId());
        // The story tapped, 1003, is the top row, and the one below it, 1002, is queued after it.
        assertEquals("1002", PlaybackQueueManager.getInstance().popNextEpisode().getId()); // the saved one below plays next
        // Nothing else is queued: a second pop returns null.
        assertNull(PlaybackQueueManager.getInstance().popNextEpisode());

        swipeRight(list.getChildAt(0)); // not downloaded: unsaved at once
        idleUntil(() -> list.getCount() == 1);
        settle(100);
        assertEquals("1002", episodeOf(list.getChildAt(0)).getId());

        swipeRight(list.getChildAt(0)); // downloaded: asks first
        // The swipe on a downloaded episode opens a dialog tagged deleteEpisodeDialog and leaves
        // the row in the list until it is confirmed.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteEpisodeDialog");
        assertEquals(1, list.getCount());
        // Confirming both removes the row and starts DeleteDownloadedEpisodeService.
        confirm.getDialog().findViewById(R.id.positive_button).performClick();
        idleUntil(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        assertEquals(DeleteDownloadedEpisodeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRowsDownloadIconDownloadsOrAsksBeforeDeletingTheDownload() throws Exception {
        HomeActivity activity = startHome();
        save(stories.get(0), activity, DownloadStatus.REMOTE_ONLY);
        save(stories.get(1), activity, DownloadStatus.LOCAL);
        // Here the saved screen is opened through the activity's handler rather than through the
        // menu.
        activity.onClickGoToSavedEpisodes();
        settle(100);
        ListView list = activity.findViewById(R.id.saved_episodes_list_view);
        idleUntil(() -> list.getChildCount() == 2);
        settle(100);

        ImageButton download = list.getChildAt(0).findViewById(R.id.saved_episode_download_status);
        // The remote-only episode's icon starts a download and switches to the waiting-to-download
        // drawable; the downloaded row's icon below opens the delete confirmation instead.
        download.performClick();
        settle(100);
        assertEquals(R.drawable.btn_waiting_to_download, shadowOf(download.getDrawable()).getCreatedFromResId());

        list.getChildAt(1).findViewById(R.id.saved_episode_download_status).performClick();
        settle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("deleteEpisodeDialog") instanceof DialogFragment);
    }
}
