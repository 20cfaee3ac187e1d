/*
 * Shows the listening history screen: a collapsible header with two counts (hours streamed and
 * saved episodes) above a tabbed ViewPager with one page per HistoryType. The pager adapter is
 * built once in onCreate and attached each time onCreateView builds the views. onCreateView also
 * hooks app bar scrolling to fade the host toolbar's bottom rule and starts filling in the stats.
 * Hours come straight from shared preferences, while the saved-episode count arrives later through
 * the loader callbacks. Either stat being positive expands the header, at most once per created
 * view.
 */
package org.dalneto.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.ToolbarHost;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.database.loaders.DBEpisodesLoader;
import org.dalneto.android.database.loaders.SavedEpisodesLoader;
import org.dalneto.android.models.Episode;
import org.dalneto.android.utils.DateUtils;

public class HistoryFragment extends WnycBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AnalyticsScreen {

    public static final int LOADER_ID_SAVED_EPISODES = 0;
    public static final String TAG = HistoryFragment.class.getName();
    /**
     * Fraction of the header's scroll range that must be covered before the toolbar bottom rule
     * starts to fade.
     */
    private static final float TOOLBAR_BOTTOM_RULE_FADE_THRESHOLD = 0.65f;
    @BindView(R.id.app_bar)
    public AppBarLayout appBarLayout;
    @BindView(R.id.history_viewpager)
    public ViewPager viewPager;
    @BindView(R.id.streamed_hours_count_text)
    public TextView streamedHourCountView;
    @BindView(R.id.saved_shows_count_text)
    public TextView savedShowCountView;
    private HistoryPagerAdapter pagerAdapter;
    private View toolbarBottomRule;
    private int tabsDropShadowVertOffset;
    private int tabLayoutDisplacementRange;
    /**
     * Keeps showHistoryStats from expanding the app bar again once it has done so; reset to false
     * whenever the view is recreated.
     */
    private boolean statsViewExpanded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance with the child fragment manager, so onCreateView
        // attaches this same adapter each time the view is rebuilt.
        pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.bind(this, view);
        setTitle(R.string.history_title);

        // The cast requires the hosting activity to implement ToolbarHost; any other host throws
        // ClassCastException here.
        toolbarBottomRule = ((ToolbarHost)getActivity()).getToolbarBottomRule();
        tabsDropShadowVertOffset = getResources().getDimensionPixelSize(R.dimen.history_header_layout_height);
        // Range the header can scroll before collapsing down to the action bar height.
        tabLayoutDisplacementRange = tabsDropShadowVertOffset - getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        viewPager.setAdapter(pagerAdapter);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                setToolbarBottomRuleBackgroundAlpha(verticalOffset);
            }
        });
        statsViewExpanded = false;
        displayHistoryStats();
        return view;
    }

    private void setToolbarBottomRuleBackgroundAlpha(float verticalOffset) {
        // verticalOffset is a float, so the division is not integer division. Example with a range
        // of 100: offset -50 gives 0.5 - 0.65 < 0, clamped to 0, alpha 1; offset -80 gives 0.15 /
        // 0.35 ≈ 0.43, alpha ≈ 0.57; offset -100 gives 1, alpha 0.
        float percent = (Math.max(0, Math.abs(verticalOffset / tabLayoutDisplacementRange) - TOOLBAR_BOTTOM_RULE_FADE_THRESHOLD) /
                (1 - TOOLBAR_BOTTOM_RULE_FADE_THRESHOLD));
        toolbarBottomRule.setAlpha(1 - percent);
    }

    private void displayHistoryStats() {
        calculateAndDisplayStreamedHourCount();
        calculateAndDisplaySavedEpisodeCount();
    }

    private void calculateAndDisplayStreamedHourCount() {
        Long numCumulativeMillis = sharedPreferences.getCumulativeListening();
        // Divides the stored total by DateUtils.NUM_MILLIS_HOUR and floors it, so only whole hours
        // are shown.
        int numHours = (int)Math.floor((float)numCumulativeMillis / (float)DateUtils.NUM_MILLIS_HOUR);
        setHistoryStatText(streamedHourCountView, numHours);
        // The hour count is always written, but the header only expands once some listening time
        // has been recorded.
        if (numCumulativeMillis > 0) {
            showHistoryStats();
        }
    }

    private void calculateAndDisplaySavedEpisodeCount() {
        // initLoader reuses an existing loader with this id, and forceLoad starts a fresh load so
        // the count is refreshed each time the view is created; the result reaches onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID_SAVED_EPISODES, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SavedEpisodesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is not read; the count comes from the loader's episode list, and the cast
        // assumes onCreateLoader's loader is a DBEpisodesLoader.
        List<Episode> episodes = ((DBEpisodesLoader)loader).getEpisodes();
        // A null list becomes a null count, which setHistoryStatText shows as the empty
        // placeholder instead of 0.
        Integer episodeCount = episodes != null ? episodes.size() : null;
        setHistoryStatText(savedShowCountView, episodeCount);
        if (episodeCount != null && episodeCount > 0) {
            showHistoryStats();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.HISTORY;
    }

    private void setHistoryStatText(TextView view, Integer count) {
        // null selects history_stats_empty_count; any number, including 0, is formatted with the
        // numeral string.
        String statCountText = count != null
                ? getResources().getString(R.string.numeral, count)
                : getResources().getString(R.string.history_stats_empty_count);
        view.setText(statCountText);
    }

    private void showHistoryStats() {
        if (!statsViewExpanded) {
            statsViewExpanded = true;
            // Animated expansion, so the newly filled stats scroll into view.
            appBarLayout.setExpanded(true, true);
        }
    }

    public static class HistoryPagerAdapter extends FragmentPagerAdapter {

        private final Context context;

        public HistoryPagerAdapter(FragmentManager supportFragmentManager, Context context) {
            super(supportFragmentManager);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // HistoryType has only LISTENING, so every position from getCount maps to that case.
            switch (HistoryType.getType(position)) {
                case LISTENING:
                    fragment = new ListeningHistoryFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count follows the number of HistoryType constants, so adding a constant adds
            // a tab.
            return HistoryType.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return HistoryType.getType(position).getTitle(context);
        }
    }

    public enum HistoryType {
        LISTENING(R.string.listening_history_title);

        private final int titleResId;

        HistoryType(int titleResId) {
            this.titleResId = titleResId;
        }

        public static HistoryType getType(int ordinal) {
            // The position is used as an index into values(); a value outside 0 to count - 1
            // throws ArrayIndexOutOfBoundsException.
            return HistoryType.values()[ordinal];
        }

        public String getTitle(Context context) {
            return context.getResources().getString(titleResId);
        }
    }

    @Override
    public String getWNYCAnalyticsScreenName() {
        // A fixed label, separate from the enum value that getAnalyticsScreenName returns.
        return "Android History Screen";
    }
}
