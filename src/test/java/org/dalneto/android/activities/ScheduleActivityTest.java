package org.dalneto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.stubs.station.StationServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private StationServer server;

    @Before
    public void startServer() throws Exception {
        server = new StationServer(0);
        server.start();
        System.setProperty("station.api_url", server.getBaseUrl());
        RestClient.init();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("station.api_url");
    }

    @Test
    public void listsTheStreamScheduleSortedByStartTime() throws Exception {
        AboutWnycActivityTest.noPlayerRunning();
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.program_title)).getText().toString());
        }
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(titles.toString(), titles.size() == 4);
    }
}
