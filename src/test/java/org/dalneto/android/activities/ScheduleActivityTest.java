/*
 * Checks the schedule screen against the test server's schedule data, and checks the date helpers
 * for a slot that has already started. The screen test waits for the adapter to fill and then lays
 * the list out large enough to collect every row's program title. The second test runs DateUtils
 * directly, with no screen.
 */
package org.dalneto.android.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.net.Station;
import org.dalneto.android.utils.DateUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    @Rule public final Station station = new Station();

    @Test
    public void listsTheMainStreamsScheduleSortedByStartTime() throws Exception {
        // Keeps the screen from connecting to a player service.
        Screens.noPlayerRunning();
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The schedule arrives asynchronously, so the test waits until the adapter reports at
        // least one row.
        Station.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // A 4000 px tall layout lets every slot get a child view, so getChildCount covers the
        // whole schedule.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.program_title)).getText().toString());
        }
        // station.json: the first stream's slots from midnight on
        assertEquals(Arrays.asList("Night Music", "City Desk", "Open Line", "Night Music"), titles);
    }

    @Test
    public void aSpanThatStartedMinutesAgoStaysInThePast() {
        long now = DateUtils.currentTimeMillis(), minute = 60000L;
        // A negative span of three minutes rounds up to zero rather than to a negative value.
        assertEquals(0L, DateUtils.roundUpTimeMillis(-3 * minute));
        // A start 62 minutes before now is shown as about one hour in the past, "-1h".
        assertEquals("-1h", DateUtils.getAbbreviatedRelativeApproxTimeSpan(now, now - 62 * minute));
    }
}
