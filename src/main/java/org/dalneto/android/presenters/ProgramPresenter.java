/*
 * Holds one program's episode list and drives paging, saving and unseen state for its screen. The
 * presenter asks the view to load page N, and the view later calls onEpisodesLoadFinished. That
 * call appends the page, marks its episodes seen in the database and reinserts ad placeholders
 * into the same list the view displays. The loading and lastPageLoaded flags keep loadNextPage
 * from sending overlapping or useless requests, and currentPage counts the pages actually
 * received. Saving, unsaving and returns from the detail screen write through the database manager
 * and tell the view which row changed.
 */
package org.dalneto.android.presenters;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dalneto.android.DeleteEpisodeDelegate;
import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.R;
import org.dalneto.android.contracts.ProgramContract;
import org.dalneto.android.database.WnycDatabaseManager;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.AdvertisementUtils;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.RxUtils;
import org.dalneto.android.utils.WnycSharedPreferences;

/**
 * Keeps a program's episode list: the view runs the loader for each page and hands the
 * episodes back here; ad placeholders are inserted between them.
 */
public class ProgramPresenter implements ProgramContract.Presenter {
    /**
     * Spacing passed to AdvertisementUtils for placeholders among episodes.
     */
    private static final int EPISODES_UNTIL_ADVERTISEMENT = 10;

    private final ProgramContract.View view;
    private final Program program;
    private final WnycDatabaseManager dbManager;
    private final DeleteEpisodeDelegate deleteEpisodeDelegate;
    private final PlaybackQueueManager playbackQueueManager;
    /**
     * getEpisodes returns this list as is, so the view and the presenter share one list,
     * placeholders included.
     */
    private final List<Episode> episodes = new ArrayList<>();
    /**
     * Count of non-empty pages received; the next request asks for currentPage + 1.
     */
    private int currentPage = 0;
    private boolean loading;
    private boolean lastPageLoaded;

    public ProgramPresenter(ProgramContract.View view, PresenterConfiguration configuration, Program program,
                            WnycDatabaseManager dbManager, DeleteEpisodeDelegate deleteEpisodeDelegate,
                            PlaybackQueueManager playbackQueueManager) {
        this.view = view;
        this.program = program;
        this.dbManager = dbManager;
        this.deleteEpisodeDelegate = deleteEpisodeDelegate;
        this.playbackQueueManager = playbackQueueManager;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public List<Episode> getEpisodes() {
        return episodes;
    }

    @Override
    public void loadFirstPage() {
        // Reset so paging can resume after a refresh; currentPage itself is reset only when the
        // first page arrives.
        lastPageLoaded = false;
        loadPage(1);
    }

    @Override
    public void loadNextPage() {
        // Skips while a request is out or after the end was seen; with three pages received it
        // asks for page 4.
        if (!loading && !lastPageLoaded) {
            loadPage(currentPage + 1);
        }
    }

    private void loadPage(int page) {
        loading = true;
        view.onLoadingStateChanged(true);
        // The view runs the load and must answer through onEpisodesLoadFinished, which clears the
        // loading flag.
        view.loadWnycEpisodes(page);
    }

    @Override
    public void onEpisodesLoadFinished(List<Episode> loadedEpisodes, boolean isFirstPage) {
        // Cleared first, so every outcome, null included, lets the next page be requested.
        loading = false;
        if (loadedEpisodes == null) {
            // the page after the last one
            lastPageLoaded = true;
        } else if (!loadedEpisodes.isEmpty()) {
            // A fresh first page replaces everything, old placeholders included, and restarts the
            // count, so it ends at 1.
            if (isFirstPage) {
                episodes.clear();
                currentPage = 0;
            }
            currentPage++;
            for (Episode episode : loadedEpisodes) {
                // episodes shown here are no longer new
                if (!episode.hasSeen()) {
                    // The stamped time is saved so later queries no longer count the episode as
                    // unseen.
                    episode.setLastSeenDate(DateUtils.currentTimeMillis());
                    dbManager.saveEpisode(episode);
                }
            }
            episodes.addAll(loadedEpisodes);
            // Runs over the whole list after each page, with a blank Episode as the placeholder
            // value and the spacing above.
            AdvertisementUtils.insertAdvertisements(episodes, new Episode(), EPISODES_UNTIL_ADVERTISEMENT);
        }
        // an empty page means the request failed
        view.onNetworkConnectivityChanged(!episodes.isEmpty());
        // On every outcome the view is told that loading ended and is then told to redraw, in that
        // order.
        view.onLoadingStateChanged(false);
        view.onProgramDataUpdated();
    }

    @Override
    public void checkForUnseenEpisodes() {
        // Queries this program's unseen episodes on an io thread and hands the view their ids as a
        // set on the main thread; an error is only logged.
        dbManager.getNewUnseenEpisodesForProgram(program.getProgramName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unseenEpisodes -> {
                    Set<String> guids = new HashSet<>();
                    for (Episode episode : unseenEpisodes) {
                        guids.add(episode.getId());
                    }
                    view.onDetectUnseenEpisodes(guids);
                }, RxUtils.logError());
    }

    @Override
    public void onReturnFromActivityDetail(String episodeId) {
        // Every row with the returned id is re-read from the database and redrawn by index; a null
        // id matches nothing.
        for (int i = 0; i < episodes.size(); i++) {
            Episode episode = episodes.get(i);
            if (episodeId != null && episodeId.equals(episode.getId())) {
                dbManager.readEpisode(episode, false);
                view.onEpisodeDataUpdated(i);
            }
        }
    }

    @Override
    public void enableEpisodeNotification() {
        WnycSharedPreferences.getInstance(view.getActivity()).setEpisodeNotificationEnabled();
    }

    @Override
    public void onEpisodeClicked(Episode episode) {
        // an episode started from the list plays on its own
        playbackQueueManager.clearEpisodeQueue();
        view.showEpisodeStreamScreen(episode, program);
    }

    @Override
    public void onMoreInfoClicked(Episode episode) {
        view.showEpisodeDetailScreen(episode);
    }

    @Override
    public void onSaveStatusClicked(Episode episode) {
        // isSaved holds the new state, the opposite of the current one.
        boolean isSaved = !episode.isSaved();
        int toastMessage = R.string.saved_episode_toast;
        if (!isSaved) {
            // Unsaving an episode with local content needs confirmation; the delegate then takes
            // over and nothing below runs.
            if (episode.getDownloadStatus() != DownloadStatus.REMOTE_ONLY) {
                deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
                return;
            }
            toastMessage = R.string.unsaved_episode_toast;
        }

        episode.setSaved(isSaved, view.getActivity());
        // The change is stored, a toast confirms it and the row is redrawn; indexOf returns -1 if
        // the episode is not in this list.
        dbManager.saveEpisode(episode);
        deleteEpisodeDelegate.showToast(toastMessage);
        view.onEpisodeDataUpdated(episodes.indexOf(episode));
        // Each save made while episode notifications are off opens the notification info screen;
        // enableEpisodeNotification ends this.
        if (isSaved && !WnycSharedPreferences.getInstance(view.getActivity()).isEpisodeNotificationEnabled()) {
            view.showNotificationInfoScreen(true);
        }
    }
}
