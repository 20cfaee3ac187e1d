/*
 * Shows the program schedule as a vertical list sorted by start time. onCreate sets up the toolbar
 * and the RecyclerView, then starts a ProgramScheduleLoader. The loader's result reaches
 * onLoadFinished, which refills the list shared with the adapter, sorts it and notifies the
 * adapter. Playback status events from the bus are passed on to the equalizer UI update of the
 * base activity.
 */
package org.dalneto.android.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.adapters.ScheduleAdapter;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.ScheduledProgram;
import org.dalneto.android.net.loaders.ProgramScheduleLoader;

public class ScheduleActivity extends BaseEqualizerActivity implements LoaderManager.LoaderCallbacks<List<ScheduledProgram>> {

    private static final int LOADER_ID_PROGRAM_SCHEDULE = 0;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.back_button) ImageView backButton;
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;

    /**
     * This list is given to the adapter at construction, and updateSchedule refills this same
     * instance in place before notifying the adapter.
     */
    private List<ScheduledProgram> schedule = new ArrayList<>();
    private ScheduleAdapter scheduleAdapter = new ScheduleAdapter(schedule);

    @Override
    protected int getContentView() {
        return R.layout.activity_schedule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        setupToolbar();
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(scheduleAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Loading starts only after the adapter and layout manager are attached, so a result
        // always lands in a configured list.
        loadSchedule();
    }

    private void setupToolbar() {
        toolbarTitle.setText(R.string.actionbar_schedule_title);
        toolbar.setContentInsetsAbsolute(0, 0);
        // The equalizer is hidden on this screen; INVISIBLE keeps the space it takes in the
        // toolbar.
        equalizerView.setVisibility(View.INVISIBLE);

        // Opaque black; with SRC_IN the back icon keeps its shape but every visible pixel takes
        // this color.
        int color = Color.argb(255, 0, 0, 0);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView backImageView = toolbar.findViewById(R.id.back_button);
        backImageView.setImageDrawable(drawable);
        // Alpha 0 makes the back button's background fully transparent, so only the tinted icon
        // shows.
        backImageView.getBackground().setAlpha(0);
        backButton.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.home_image_view).setVisibility(View.GONE);
    }

    private void loadSchedule() {
        // initLoader reuses an existing loader with this id, and forceLoad makes it fetch again
        // right away.
        getSupportLoaderManager().initLoader(LOADER_ID_PROGRAM_SCHEDULE, null, this).forceLoad();
    }

    @Override
    public Loader<List<ScheduledProgram>> onCreateLoader(int id, Bundle args) {
        return new ProgramScheduleLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<ScheduledProgram>> loader,
            List<ScheduledProgram> data) {
        updateSchedule(data);
    }

    @Override
    public void onLoaderReset(Loader<List<ScheduledProgram>> loader) {
    }

    /**
     * Replaces the whole list rather than merging, so a smaller result drops the old entries.
     */
    private void updateSchedule(List<ScheduledProgram> data) {
        schedule.clear();
        schedule.addAll(data);
        // Sorts ascending: start times 3000, 1000, 2000 become 1000, 2000, 3000.
        sortProgramsByStartTime(schedule);
        scheduleAdapter.notifyDataSetChanged();
    }

    private void sortProgramsByStartTime(List<ScheduledProgram> data) {
        Collections.sort(data, new Comparator<ScheduledProgram>() {
            @Override
            public int compare(ScheduledProgram lhs, ScheduledProgram rhs) {
                Long lhsStartTime = lhs.getStartTimeMillis();
                Long rhsStartTime = rhs.getStartTimeMillis();
                // Long.compareTo orders the values directly and avoids the overflow that
                // subtracting two longs could cause.
                return lhsStartTime.compareTo(rhsStartTime);
            }
        });
    }

    @Subscribe
    public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
        updateEqualizerUi(event);
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.SCHEDULE;
    }

    @Override
    public String getWNYCAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.SCHEDULE.toString();
    }

}
