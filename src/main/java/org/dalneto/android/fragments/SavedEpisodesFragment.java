/*
 * Shows the user's saved episodes in a list and keeps it in step with the database and the event
 * bus. Each resume registers on the bus and restarts the loader, and onLoadFinished refills the
 * list that the adapter was built over, so the adapter is notified after each change. Row
 * callbacks start the playback or detail screens. A swipe either unsaves a remote-only episode at
 * once or passes a downloaded one to DeleteEpisodeDelegate, whose callback reloads the list. While
 * the fragment is resumed, bus events update download progress and the playing indicator in place.
 */
package org.dalneto.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.DeleteEpisodeDelegate;
import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.R;
import org.dalneto.android.activities.EpisodeDetailActivity;
import org.dalneto.android.activities.StreamingActivity;
import org.dalneto.android.adapters.SavedEpisodesAdapter;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.analytics.AnalyticsLogger;
import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.database.loaders.DBEpisodesLoader;
import org.dalneto.android.database.loaders.SavedEpisodesLoader;
import org.dalneto.android.events.DeleteEpisodeRequestEvent;
import org.dalneto.android.events.EpisodeDownloadProgressEvent;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.views.RightLeftSwipeableViewContainer;
import org.dalneto.android.views.SavedEpisodeView;

/**
 * The saved episodes list: swiping a row away unsaves it (downloaded ones after confirmation),
 * tapping it plays it.
 */
public class SavedEpisodesFragment extends WnycBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        RightLeftSwipeableViewContainer.OnHorizontalSwipeListener<Episode>, SavedEpisodeView.ClickListener,
        DeleteEpisodeDelegate.Callback, AnalyticsScreen {

    public static final String TAG = SavedEpisodesFragment.class.getName();
    /**
     * Id of the single loader; restarting it under this id replaces any earlier load.
     */
    private static final int LOADER_ID_SAVED_EPISODES = 0;

    @BindView(R.id.saved_episodes_list_view)
    ListView savedEpisodesListView;

    /**
     * Backing list handed to the adapter in onCreate; it is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same instance.
     */
    private final List<Episode> episodes = new ArrayList<>();
    private SavedEpisodesAdapter adapter;
    private DeleteEpisodeDelegate deleteEpisodeDelegate;
    private AnalyticsLogger analyticsLogger;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment passes itself twice, as the swipe listener and as the row click listener.
        adapter = new SavedEpisodesAdapter(getActivity(), episodes, this, this);
        // The host activity must be an AppCompatActivity, or this cast throws.
        deleteEpisodeDelegate = new DeleteEpisodeDelegate((AppCompatActivity) getActivity(), this);
        analyticsLogger = AnalyticsManager.getLogger();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_episodes, container, false);
        ButterKnife.bind(this, view);
        setTitle(R.string.nav_item_saved);
        savedEpisodesListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach the fragment only
        // while it is resumed.
        WnycApplication.BUS.register(this);
        loadSavedEpisodes();
    }

    @Override
    public void onPause() {
        WnycApplication.BUS.unregister(this);
        super.onPause();
    }

    private void loadSavedEpisodes() {
        // restartLoader discards any earlier result, so returning to the screen or finishing a
        // delete re-queries the saved episodes.
        getLoaderManager().restartLoader(LOADER_ID_SAVED_EPISODES, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SavedEpisodesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        episodes.clear();
        // Episodes are read from the loader, not from the cursor, and the cast assumes the loader
        // is a DBEpisodesLoader; a null list leaves the screen empty.
        List<Episode> savedEpisodes = ((DBEpisodesLoader) loader).getEpisodes();
        if (savedEpisodes != null) {
            episodes.addAll(savedEpisodes);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onEpisodeClicked(Episode episode) {
        // Logs the play, then queues what follows it: with five saved episodes and the third
        // tapped, indexOf gives 2 and subList(3, 5) queues the last two.
        analyticsLogger.logPlayedOnDemand(getWNYCAnalyticsScreenName(), episode);
        // the saved episodes below it play next
        PlaybackQueueManager.getInstance().setEpisodeQueue(episodes.subList(episodes.indexOf(episode) + 1, episodes.size()));
        Intent intent = new Intent(getActivity(), StreamingActivity.class);
        // The extra keys are plain strings, so the receiving activity has to read them with the
        // same spelling.
        intent.putExtra("isOnDemandProgram", true);
        intent.putExtra("program", episode.getProgram());
        intent.putExtra("episode", episode);
        startActivity(intent);
    }

    @Override
    public void onMoreInfoClicked(Episode episode) {
        analyticsLogger.logMoreInfoClicked(getWNYCAnalyticsScreenName(), episode);
        Intent intent = new Intent(getActivity(), EpisodeDetailActivity.class);
        intent.putExtra("episode", episode);
        startActivity(intent);
    }

    @Override
    public void onSwipeDelete(Episode episode) {
        // Anything but REMOTE_ONLY has local content, so the delegate asks first and its
        // onEpisodeDeleted callback reloads the list.
        if (episode.getDownloadStatus() != DownloadStatus.REMOTE_ONLY) {
            deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
            return;
        }
        // A remote-only episode is unsaved at once and written back; the list refreshes when the
        // row's collapse animation ends.
        analyticsLogger.logDeleteStory(episode);
        episode.setSaved(false, getActivity());
        episode.update(getActivity());
    }

    @Override
    public void onCollapseAnimEnded(Episode episode) {
        // a row whose deletion awaits confirmation comes back
        loadSavedEpisodes();
    }

    @Override
    public void onSwipe(int swipeExtent) {
    }

    @Override
    public void onSwipeAnimated(int newTotalUnderviewWidth) {
    }

    @Override
    public void onEpisodeDeleted(Episode episode) {
        // Reached through DeleteEpisodeDelegate after a delete; reloading drops the row.
        loadSavedEpisodes();
    }

    @Subscribe
    public void deleteEpisodeRequestEvent(DeleteEpisodeRequestEvent event) {
        // Delete requests posted on the bus go through the same confirmation dialog as swipes.
        deleteEpisodeDelegate.showDeleteSavedContentDialog(event.getEpisode());
    }

    @Subscribe
    public void episodeDownloadProgressEvent(EpisodeDownloadProgressEvent event) {
        // Matches by id, so every entry with that id gets the new status and progress; the whole
        // list is redrawn once afterwards.
        for (Episode episode : episodes) {
            if (episode.getId().equals(event.getEpisodeId())) {
                episode.setDownloadStatus(event.getDownloadStatus());
                episode.setDownloadProgress(event.getProgress());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
        // The adapter picks the row shown as playing from the current episode and the two flags.
        adapter.updatePlayingEpisode(event.getCurrentEpisode(), event.isPlaying(), event.isAlive());
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.SAVED_EPISODES;
    }

    @Override
    public String getWNYCAnalyticsScreenName() {
        // Name passed to the analytics logger; it is separate from the ScreenName key that the
        // base fragment sets on resume.
        return "Android Saved Episodes Screen";
    }
}
