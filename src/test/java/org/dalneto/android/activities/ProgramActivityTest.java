/*
 * Drives the screen that lists one program's episodes through Robolectric, against the local test
 * server that the Station rule serves. Each test takes a program from the programs loader with
 * cityDesk, opens the screen with open, and then reaches rows through row, which lays the list out
 * tall enough for every row to exist. The presenter's loading flag is the sync point: helpers wait
 * until it clears before they read episodes or views. The tests cover paging on scroll, new and
 * listened markers, the failed-load warning and retry, playing and opening an episode, ads with
 * date bars, and saving from the list.
 */
package org.dalneto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.R;
import org.dalneto.android.adapters.EpisodesAdapter;
import org.dalneto.android.database.WnycDatabaseManager;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.Station;
import org.dalneto.android.net.loaders.ProgramsLoader;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.junit.Before;
import org.dalneto.android.views.ConfirmationDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    /**
     * The test application context, used for database and preference lookups and for resource
     * strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule public final Station station = new Station();

    @Before
    public void noPlayer() {
        // Marks the player service as unbindable before any screen starts, so activities that bind
        // to it connect nothing.
        Screens.noPlayerRunning();
    }

    /** The program as the home screen's loader hands it over: fetched from the API and stored. */
    static Program cityDesk() throws Exception {
        // loadInBackground runs off the main thread through Station.offMainThread, and the first
        // program of the result is used, so the program is already stored as well as fetched.
        return Station.offMainThread(new ProgramsLoader(RuntimeEnvironment.getApplication())::loadInBackground).get(0);
    }

    static ProgramActivity open(Program program) throws Exception {
        // The program travels in the "program" extra, which is where the screen reads it from;
        // setup() takes the activity through create, start and resume.
        ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProgramActivity.class).putExtra("program", program));
        ProgramActivity activity = controller.setup().get();
        // Waits for the first page of episodes so that callers see a filled presenter.
        Station.idleUntil(() -> !activity.presenter.isLoading());
        // A 400 px tall list holds only the first rows, which the paging test needs; row relays it
        // out taller when it must reach more rows.
        layout(activity, 400);
        return activity;
    }

    static RecyclerView layout(ProgramActivity activity, int height) {
        RecyclerView list = activity.findViewById(R.id.episode_recycler_view);
        // Without this, measure and layout could keep the last pass and leave new adapter items
        // unbound.
        list.requestLayout(); // as the next frame does
        // A fixed 480 px width and the given height, both EXACTLY, make which rows exist depend
        // only on the height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    static EpisodesAdapter.EpisodeItemViewHolder row(ProgramActivity activity, String episodeId) {
        // At 4000 px every episode of the test data gets a bound view holder, so
        // findViewHolderForAdapterPosition finds it instead of returning null.
        RecyclerView list = layout(activity, 4000);
        // the info card and the episodes header come first
        int position = ids(activity.presenter.getEpisodes()).indexOf(episodeId) + 2;
        // Returns null if the row was not laid out; the cast fails if the position holds some
        // other kind of row.
        return (EpisodesAdapter.EpisodeItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static List<String> ids(List<Episode> episodes) {
        List<String> ids = new ArrayList<>();
        for (Episode episode : episodes) {
            ids.add(episode.getId());
        }
        return ids;
    }

    @Test
    public void listsEpisodesPageByPageAsTheListScrolls() throws Exception {
        ProgramActivity activity = open(cityDesk());
        RecyclerView list = activity.findViewById(R.id.episode_recycler_view);
        // After open, the first page already holds these two episodes, and 1001 is still missing.
        assertTrue(ids(activity.presenter.getEpisodes()).containsAll(List.of("1003", "1002")));

        // Each 100 px scroll lets the list ask for the next page; waiting on the loading flag and
        // laying out again keeps each step finished before the next one starts.
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 100);
            Station.idleUntil(() -> !activity.presenter.isLoading());
            layout(activity, 400);
        }
        // The full list, in this order, with no duplicates from the repeated scrolls.
        assertEquals(List.of("1003", "1002", "1001"), ids(activity.presenter.getEpisodes()));

        // the air-date bar shows the date of the episode at the top of the list
        list.scrollBy(0, 10);
        TextView airDate = activity.findViewById(R.id.air_date_text_view);
        // The holder under the top-left corner is the one the air-date bar must describe.
        RecyclerView.ViewHolder top = list.getChildViewHolder(list.findChildViewUnder(0, 0));
        assertTrue(top instanceof EpisodesAdapter.EpisodeItemViewHolder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.air_date_text_container).getVisibility());
        String topId = ((EpisodesAdapter.EpisodeItemViewHolder) top).getEpisode().getId();
        // The expected date is built from the last digit of the id: for top row "1002", charAt(3)
        // is '2', so the bar must read "MAY 2, 2024".
        assertEquals("MAY " + topId.charAt(3) + ", 2024", airDate.getText().toString());
    }

    @Test
    public void marksNewAndListenedEpisodes() throws Exception {
        Program program = cityDesk();
        // Stored with no last-seen date and no listen time, so the screen must count it as new and
        // unplayed.
        Episode unseen = new Episode();
        unseen.setId("1003");
        unseen.setProgram(program);
        unseen.update(context);
        Episode listened = new Episode();
        listened.setId("1002");
        listened.setProgram(program);
        // A listen time of now, with a last-seen date set, must give "listened to today" and hide
        // both the new and the listen markers.
        listened.setLastListenMillis(System.currentTimeMillis());
        listened.setLastSeenDate(1);
        listened.update(context);

        // The rows are stored before the screen opens, so the first page is merged with this saved
        // state.
        ProgramActivity activity = open(program);

        EpisodesAdapter.EpisodeItemViewHolder newRow = row(activity, "1003");
        assertEquals(View.VISIBLE, newRow.itemView.findViewById(R.id.episode_row_new_episode_indicator).getVisibility());
        assertEquals(View.VISIBLE, newRow.itemView.findViewById(R.id.episode_listen_indicator).getVisibility());
        EpisodesAdapter.EpisodeItemViewHolder listenedRow = row(activity, "1002");
        assertEquals(View.GONE, listenedRow.itemView.findViewById(R.id.episode_row_new_episode_indicator).getVisibility());
        assertEquals(View.GONE, listenedRow.itemView.findViewById(R.id.episode_listen_indicator).getVisibility());
        assertEquals(context.getString(R.string.listened_to_today),
                ((TextView) listenedRow.itemView.findViewById(R.id.recent_listened_text_view)).getText().toString());
        // shown once: the episodes on screen are now seen
        assertTrue(WnycDatabaseManager.getInstance(context).getNewUnseenEpisodesForProgram("city-desk")
                .blockingFirst().isEmpty());
    }

    @Test
    public void failedLoadShowsTheWarningAndRetryLoadsAgain() throws Exception {
        Program program = cityDesk();
        // With the server stopped, the first episode load fails.
        station.server().stop();
        ProgramActivity activity = open(program);
        RecyclerView list = layout(activity, 4000);
        // Adapter position 1 is the episodes header; it holds both the warning and the refresh
        // button.
        View warning = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.could_not_reach_server_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(activity.presenter.getEpisodes().isEmpty());

        station.restart();
        // The restarted server can have a new base URL, so the program's episodes URL is pointed
        // at it again before the retry.
        program.setEpisodesUrl(station.server().getBaseUrl() + "api/v3/story/?show=city-desk");
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.refresh_episodes_button).performClick();
        // Waits on the episode list rather than the loading flag, because the retry must actually
        // fill it.
        Station.idleUntil(() -> !activity.presenter.getEpisodes().isEmpty());
        layout(activity, 4000);
        // The warning is read from a freshly laid-out holder, because the header is rebound after
        // the load.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.could_not_reach_server_warning).getVisibility());
    }

    @Test
    public void playsAnEpisodeFromTheListAndOpensItsDetail() throws Exception {
        ProgramActivity activity = open(cityDesk());
        // A placeholder queue is set, so the check below shows that playing from the list replaces
        // whatever was queued.
        PlaybackQueueManager.getInstance().setEpisodeQueue(List.of(new Episode())); // as the saved list leaves it

        row(activity, "1002").itemView.findViewById(R.id.episode_item_view).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1002", ((Episode) player.getParcelableExtra("episode")).getId());
        // The player is told that this is an on-demand episode, not a live stream.
        assertTrue(player.getBooleanExtra("isOnDemandProgram", false));
        // After the click, the queue has nothing left to pop.
        assertNull(PlaybackQueueManager.getInstance().popNextEpisode());

        // Runs the work the first click posted before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, "1002").itemView.findViewById(R.id.more_info_text_view).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", ((Episode) detail.getParcelableExtra("episode")).getId());

        // the episode was saved on its detail screen: back on the list, its row shows it
        Episode saved = WnycDatabaseManager.getInstance(context).getEpisodeById("1002");
        // Saves straight to the database, in the way the detail screen would, so only the activity
        // result can tell the list.
        saved.setSaved(true, activity);
        saved.update(context);
        // The result carries the episode id, which lets the screen refresh just that row from the
        // database; the drawable check confirms that the saved icon is now shown.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("episodeId", "1002"));
        ImageButton save = row(activity, "1002").itemView.findViewById(R.id.save_status_image_button);
        assertEquals(R.drawable.btn_episodecell_saved, shadowOf(save.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adsComeBetweenEpisodesAndEachDayHasOneDateBar() throws Exception {
        ProgramActivity activity = open(cityDesk());
        // Taken only to copy its attributes, so all twelve new episodes share one air date.
        Episode aired = activity.presenter.getEpisodes().get(0);
        List<Episode> page = new ArrayList<>();
        for (int i = 0; i < 12; i++) { // twelve episodes of one day
            Episode episode = new Episode();
            episode.setId("20" + i);
            episode.setEpisodeAttributes(aired.getEpisodeAttributes());
            page.add(episode);
        }
        // A page is handed straight to the presenter without going through the network; the
        // assertions expect thirteen episodes afterward.
        activity.presenter.onEpisodesLoadFinished(page, true);
        // At 8000 px all rows, ads included, are laid out and bound.
        RecyclerView list = layout(activity, 8000);

        assertEquals(13, activity.presenter.getEpisodes().size());
        // Positions start at 2 because the info card and header come first, so 2 + 10 is the slot
        // after ten episodes, which must hold an ad.
        assertTrue(list.findViewHolderForAdapterPosition(2 + 10) instanceof EpisodesAdapter.AdViewHolder);
        // Only the first episode of the day shows the date bar; the next one, and the episode
        // after the ad at 2 + 11, do not repeat it.
        assertTrue(((EpisodesAdapter.EpisodeItemViewHolder) list.findViewHolderForAdapterPosition(2)).isAirDateContainerVisible());
        assertFalse(((EpisodesAdapter.EpisodeItemViewHolder) list.findViewHolderForAdapterPosition(3)).isAirDateContainerVisible());
        assertFalse(((EpisodesAdapter.EpisodeItemViewHolder) list.findViewHolderForAdapterPosition(2 + 11)).isAirDateContainerVisible());
    }

    @Test
    public void savingFromTheListOffersNotificationsOnceConfirmed() throws Exception {
        ProgramActivity activity = open(cityDesk());

        // Saving from the list writes the saved state to the database, shows the saved toast and
        // opens the notification info screen.
        row(activity, "1001").itemView.findViewById(R.id.save_status_image_button).performClick();
        assertTrue(WnycDatabaseManager.getInstance(context).getEpisodeById("1001").isSaved());
        assertEquals(context.getString(R.string.saved_episode_toast), ShadowToast.getTextOfLatestToast());
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationInfoActivity.class.getName(), info.getComponent().getClassName());

        // Builds the info screen from the exact intent the list started, so its extras match.
        NotificationInfoActivity infoActivity = Robolectric.buildActivity(NotificationInfoActivity.class, info).setup().get();
        infoActivity.findViewById(R.id.enable_notifications_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(infoActivity).getResultCode());
        // Delivers the info screen's OK result to the list, which must turn episode notifications
        // on in the preferences.
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, null);
        assertTrue(WnycSharedPreferences.getInstance(context).isEpisodeNotificationEnabled());

        // Runs the posted work, so the row shows the saved state before it is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        // A second click on an episode that is not downloaded unsaves it at once, with the unsaved
        // toast.
        row(activity, "1001").itemView.findViewById(R.id.save_status_image_button).performClick();
        assertFalse(WnycDatabaseManager.getInstance(context).getEpisodeById("1001").isSaved());
        assertEquals(context.getString(R.string.unsaved_episode_toast), ShadowToast.getTextOfLatestToast());

        // a downloaded episode is only unsaved once its deletion is confirmed
        Episode downloaded = row(activity, "1002").getEpisode();
        // Changes the row's own episode object, so the click below sees it as saved and stored
        // locally.
        downloaded.setSaved(true, activity);
        downloaded.setDownloadStatus(DownloadStatus.LOCAL);
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, "1002").itemView.findViewById(R.id.save_status_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click opens a confirmation dialog instead of unsaving, and the episode stays saved
        // until the dialog is answered.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ConfirmationDialog);
        assertTrue(downloaded.isSaved());
    }
}
