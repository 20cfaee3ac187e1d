/*
 * Tests the home screen against the station server: the live stream pager, the program grid, the
 * recently listened row, offline and failed loads, new-episode markers, live playback through
 * AudioPlayerService, and the navigation menu. The static helpers settle, startHome, programsGrid
 * and menu are also used by the other test classes in this package. Most tests first set up the
 * player binding with Screens.noPlayerRunning() and seed preferences or the cache, then build
 * HomeActivity and wait on the main looper with idleUntil and settle before reading views. Views
 * inside RecyclerViews are reached through their view holders, so every read needs a layout pass
 * first.
 */
package org.dalneto.android.activities;

import static org.dalneto.android.net.Station.idleUntil;
import static org.dalneto.android.net.Station.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.adapters.StreamsAdapter;
import org.dalneto.android.fragments.HistoryFragment;
import org.dalneto.android.fragments.ListenFragment;
import org.dalneto.android.fragments.SavedEpisodesFragment;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.Station;
import org.dalneto.android.net.loaders.ProgramsLoader;
import org.dalneto.android.net.loaders.WnycEpisodesLoader;
import org.dalneto.android.services.AudioPlayerService;
import org.dalneto.android.services.Playback;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.dalneto.android.views.StreamCounterIndicator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final Station station = new Station();

    /** Lets the animations and layout passes of the next moment run. */
    static void settle(int millis) {
        // This advances the looper's own clock rather than real time, so no test waits; anything
        // posted for later than millis stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Waits until the grid holds at least one program, then lets a layout pass run so view holders
     * exist for tileFor.
     */
    static RecyclerView programsGrid(HomeActivity activity) throws Exception {
        RecyclerView programs = activity.findViewById(R.id.demand_program_grid_view);
        idleUntil(() -> programs.getAdapter().getItemCount() > 0);
        settle(100);
        return programs;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * throws a NullPointerException unless the grid has been settled.
     */
    private static View tileFor(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Stores the program only in the recently listened preferences, with an image URL on the
     * station server when withImage is true and none otherwise.
     */
    private Program recentlyListened(String slug, String title, boolean withImage) {
        Program program = new Program();
        program.setProgramName(slug);
        program.setTitle(title);
        program.setImageUrl(withImage ? station.server().getBaseUrl() + "images/" + slug + ".png" : ""); // as Night Music on the station
        WnycSharedPreferences.getInstance(app).addRecentListenedPrograms(program);
        return program;
    }

    @Test
    public void homeShowsLiveStreamsProgramsAndRecentlyListenedAndATileOpensItsProgram() throws Exception {
        Screens.noPlayerRunning();
        recentlyListened("open-line", "Open Line", true);
        recentlyListened("night-music", "Night Music", false);

        HomeActivity activity = startHome();
        RecyclerView programs = programsGrid(activity);
        ViewPager streams = activity.findViewById(R.id.streams_viewpager);
        idleUntil(() -> streams.getAdapter().getCount() == 2);
        settle(100);
        assertEquals(2, streams.getAdapter().getCount()); // the streams on the station's site with a show on air

        View tile = streams.getChildAt(0);
        assertEquals("Station FM", ((TextView) tile.findViewById(R.id.stream_title)).getText().toString());
        String onAir = ((TextView) tile.findViewById(R.id.episode_title)).getText().toString();
        // Which show is on air depends on when the test runs, so any of the three titles passes,
        // and the actual title is used as the failure message.
        assertTrue(onAir, Arrays.asList("City Desk", "Open Line", "Night Music").contains(onAir));
        RecyclerView recent = activity.findViewById(R.id.recent_listened_recycler_view);
        // The row holds exactly the two programs added above.
        assertEquals(2, recent.getAdapter().getItemCount());
        // Position 0 is Night Music, the second program added, so the row lists the most recently
        // added program first.
        ImageView noImage = tileFor(recent, 0).findViewById(R.id.episode_image_view);
        // A program without an image gets a white background on its tile.
        assertEquals(Color.WHITE, ((ColorDrawable) noImage.getBackground()).getColor());
        noImage.setImageDrawable(new ColorDrawable(Color.RED)); // the picture of the show the row showed before
        recent.getAdapter().bindViewHolder(recent.findViewHolderForAdapterPosition(0), 0);
        assertNull(noImage.getDrawable());
        assertEquals(3, programs.getAdapter().getItemCount());
        assertEquals("City Desk", ((TextView) tileFor(programs, 0).findViewById(R.id.name_text_view)).getText().toString());

        tileFor(programs, 0).findViewById(R.id.program_view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("city-desk", ((Program) started.getParcelableExtra("program")).getProgramName());
    }

    @Test
    public void programTilesTurnTheWordAndIntoAnAmpersandAndShowInitialsWithoutAnImage() throws Exception {
        Screens.noPlayerRunning();
        // The loaded program at index 1 is reused and renamed, then written with update so the
        // cache holds it before the server stops.
        Program stored = offMainThread(new ProgramsLoader(app)::loadInBackground).get(1); // Night Music: no image
        stored.setId("bandstand");
        stored.setProgramName("bandstand");
        // Bandstand, and, Friends give the initials BaF; the double space is kept, and the tile
        // keeps it too, so only the word "and" changes, to "&".
        stored.setTitle("Bandstand and  Friends");
        stored.update(app);
        station.server().stop(); // the tiles as cached

        View tile = tileFor(programsGrid(startHome()), 0);
        assertEquals("Bandstand &  Friends", ((TextView) tile.findViewById(R.id.name_text_view)).getText().toString());
        assertEquals("BaF", ((TextView) tile.findViewById(R.id.label_text_view)).getText().toString());
    }

    @Test
    public void streamUpdatesReplaceThePagersStreamsAndTheIndicatorFollowsTheCount() throws Exception {
        Screens.noPlayerRunning();
        ViewPager streams = startHome().findViewById(R.id.streams_viewpager);
        idleUntil(() -> streams.getAdapter().getCount() == 2);
        StreamsAdapter adapter = (StreamsAdapter) streams.getAdapter();
        List<LiveStream> onAir = new ArrayList<>(adapter.getLiveStreamCollection());
        // Setting one list and then another whose stream differs replaces the content rather than
        // adding to it: the count stays 1 and slot 0 holds the second stream's slug.
        adapter.setLiveStreamCollection(new ArrayList<>(onAir.subList(0, 1)));
        adapter.setLiveStreamCollection(new ArrayList<>(onAir.subList(1, 2))); // the second stream takes the first one's place
        assertEquals(1, adapter.getCount());
        assertEquals(onAir.get(1).getSlug(), adapter.getLiveStreamCollection().get(0).getSlug());

        LinearLayout dots = new LinearLayout(app);
        // The indicator draws its five dots as children of the given layout, so the layout's child
        // count and dot widths show its state.
        StreamCounterIndicator indicator = new StreamCounterIndicator(app, 5, dots);
        indicator.updateSelection(2);
        indicator.updateNumIndicators(2); // the selected third one goes: the last one left is selected
        assertEquals(2, dots.getChildCount());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.selected_streaming_indicator),
                dots.getChildAt(1).getLayoutParams().width);
        // Growing to 4 and then shrinking to 1 must leave exactly one dot, with none left over
        // from the larger count.
        indicator.updateNumIndicators(4);
        indicator.updateNumIndicators(1);
        assertEquals(1, dots.getChildCount());
    }

    @Test
    public void offlineHomeShowsTheCachedProgramsAndLeadsToTheSavedEpisodes() throws Exception {
        Screens.noPlayerRunning();
        // This first start, with the server up, loads the programs so the next start can show them
        // from the cache.
        programsGrid(startHome());
        station.server().stop();
        // A null active network makes the device offline for the second start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        HomeActivity activity = startHome();
        RecyclerView programs = programsGrid(activity);
        assertEquals(3, programs.getAdapter().getItemCount());
        // Offline, the live area shows a no-connection warning, titled with
        // live_no_connection_title, in place of the live streams.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_live_program_warning).getVisibility());
        assertEquals(activity.getString(R.string.live_no_connection_title),
                ((TextView) activity.findViewById(R.id.no_live_program_title)).getText().toString());

        // The warning's button switches the home screen's fragment to the saved episodes.
        activity.findViewById(R.id.go_to_saved_episodes_button).performClick();
        settle(100);
        assertTrue(screen(activity) instanceof SavedEpisodesFragment);
    }

    @Test
    public void noProgramsFromServerOrCacheShowsTheNoConnectionBar() throws Exception {
        Screens.noPlayerRunning();
        station.server().stop();
        HomeActivity activity = startHome(); // the device is online: only the failed load shows the bar
        View bar = activity.findViewById(R.id.no_internet_snackbar);
        idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void programsWithUnseenEpisodesAreMarked() throws Exception {
        Screens.noPlayerRunning();
        List<Program> shows = offMainThread(new ProgramsLoader(app)::loadInBackground);
        offMainThread(new WnycEpisodesLoader(app, shows.get(0), 1)::loadInBackground); // city-desk, never seen
        recentlyListened("open-line", "Open Line", true);
        recentlyListened("city-desk", "City Desk", true);

        HomeActivity activity = startHome();
        RecyclerView recent = activity.findViewById(R.id.recent_listened_recycler_view);
        // Position 0 is city-desk, the most recently added program, whose cached episode has never
        // been seen; open-line at position 1 has no cached episodes, so its marker stays gone.
        idleUntil(() -> tileFor(recent, 0).findViewById(R.id.recent_program_new_episode_indicator).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tileFor(recent, 0).findViewById(R.id.recent_program_new_episode_indicator).getVisibility());
        assertEquals(View.GONE, tileFor(recent, 1).findViewById(R.id.recent_program_new_episode_indicator).getVisibility());
        RecyclerView programs = programsGrid(activity);
        assertEquals(View.VISIBLE, tileFor(programs, 0).findViewById(R.id.program_new_episode_indicator).getVisibility());
    }

    @Test
    public void liveStreamTilePlaysAndPausesThroughThePlayerServiceAndFollowsItsStatus() throws Exception {
        // Every data source gets the same media info, so the shadow MediaPlayer accepts whatever
        // stream URL the service sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Playback.LIVE, 0));
        ServiceController<AudioPlayerService> player = Playback.createService();
        HomeActivity activity = startHome();
        ViewPager streams = activity.findViewById(R.id.streams_viewpager);
        idleUntil(() -> streams.getAdapter().getCount() == 2);
        settle(100);
        ImageView play = streams.getChildAt(0).findViewById(R.id.play_btn_image_view);

        play.performClick();
        // The test passes the start on to the service through Playback.deliverStart before waiting
        // for the player to play.
        Playback.deliverStart(player);
        idleUntil(() -> player.get().isPlayerPlaying());
        settle(100);
        // The first stream in the pager is the one with slug station-fm, and it is the one the
        // service plays.
        assertEquals("station-fm", player.get().getLiveStream().getSlug());
        assertEquals(R.drawable.btn_home_stop, shadowOf(play.getDrawable()).getCreatedFromResId());

        // A second click on the same button pauses the player, and the icon turns back to play.
        play.performClick();
        settle(100);
        assertFalse(player.get().isPlayerPlaying());
        assertEquals(R.drawable.btn_home_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        Playback.destroyServices();
    }

    private static Fragment screen(HomeActivity activity) {
        // The fragment in the container is the screen the menu last switched to.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the menu from the toolbar and returns its items' names; selects the item named, if any. */
    static List<String> menu(HomeActivity activity, String select) {
        activity.findViewById(R.id.home_image_view).performClick();
        // 2000 ms of looper time lets the menu dialog open and its list lay out before items are
        // read.
        settle(2000);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.nav_item_list_view);
        List<String> names = new ArrayList<>();
        // Only children already laid out are read; after the matching item is clicked, the loop
        // still reads the names of the items that follow it.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = items.getChildAt(i).findViewById(R.id.name_text_view);
            names.add(item.getText().toString());
            if (item.getText().toString().equals(select)) {
                items.getChildAt(i).performClick();
            }
        }
        settle(2000);
        return names;
    }

    @Test
    public void eachMenuItemReachesItsScreenOrPage() throws Exception {
        Screens.noPlayerRunning();
        HomeActivity activity = startHome();
        assertTrue(screen(activity) instanceof ListenFragment);

        // The menu lists exactly these five items, in this order.
        assertEquals(Arrays.asList("Home", "Saved", "History", "Settings", "Donate"), menu(activity, "Saved"));
        assertTrue(screen(activity) instanceof SavedEpisodesFragment);
        menu(activity, "History");
        assertTrue(screen(activity) instanceof HistoryFragment);
        menu(activity, "Home");
        assertTrue(screen(activity) instanceof ListenFragment);

        menu(activity, "Settings");
        // Settings and Donate leave the home screen instead of switching its fragment: Settings
        // starts AboutWnycActivity.
        assertEquals(AboutWnycActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(activity, "Donate");
        Intent donate = shadowOf(activity).getNextStartedActivity();
        // Donate starts an ACTION_VIEW intent on the donation web address.
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertTrue(donate.getDataString().startsWith("https://pledge.donate.example/donate/"));
    }
}
