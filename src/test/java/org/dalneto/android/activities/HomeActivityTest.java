package org.dalneto.android.activities;

import static org.dalneto.android.net.Station.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.dalneto.android.R;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.Station;
import org.dalneto.android.stubs.station.StationServer;
import org.dalneto.android.utils.WnycSharedPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StationServer server;

    @Before
    public void startServer() throws Exception {
        server = Station.start();
        AboutWnycActivityTest.noPlayerRunning();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void homeShowsLiveStreamsProgramsAndRecentlyListenedAndATileOpensItsProgram() throws Exception {
        Program recent = new Program();
        recent.setProgramName("open-line");
        recent.setTitle("Open Line");
        recent.setImageUrl(server.getBaseUrl() + "images/open-line.png");
        WnycSharedPreferences.getInstance(app).addRecentListenedPrograms(recent);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager streams = activity.findViewById(R.id.streams_viewpager);
        RecyclerView programs = activity.findViewById(R.id.demand_program_grid_view);
        idleUntil(() -> streams.getAdapter().getCount() > 0 && programs.getAdapter().getItemCount() > 0);
        settle();

        View tile = streams.getChildAt(0);
        System.out.println(((TextView) tile.findViewById(R.id.stream_title)).getText() + " / " + ((TextView) tile.findViewById(R.id.episode_title)).getText());
        RecyclerView recentRow = activity.findViewById(R.id.recent_listened_recycler_view);
        assertEquals(1, recentRow.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recentRow.getVisibility());

        RecyclerView.ViewHolder first = programs.findViewHolderForAdapterPosition(0);
        System.out.println(programs.getAdapter().getItemCount() + " " + ((TextView) first.itemView.findViewById(R.id.name_text_view)).getText());
        first.itemView.findViewById(R.id.program_view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getParcelableExtra("program"));
    }
}
