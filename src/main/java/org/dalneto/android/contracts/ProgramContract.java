/*
 * Each side reaches the other only through these methods. The view exposes its activity,
 * navigation to the stream, detail and notification screens, and hooks for connectivity, loading
 * and data changes. The presenter keeps the episode list and paging. The episodes adapter calls
 * the presenter's loadFirstPage from its refresh button and the three click handlers from episode
 * rows.
 */
package org.dalneto.android.contracts;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Set;

import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;

/**
 * MVP contract of the program screen: a program's episodes, loaded page by page.
 */
public interface ProgramContract {

    interface View {
        Activity getActivity();

        /**
         * Takes null; the adapter turns it into an empty set.
         */
        void onDetectUnseenEpisodes(@Nullable Set<String> unseenEpisodeGuids);

        void loadWnycEpisodes(int nextPage);

        void showEpisodeStreamScreen(Episode episode, Program currentProgram);

        void showEpisodeDetailScreen(Episode episode);

        void showNotificationInfoScreen(boolean requestConfirmation);

        void setScrollableProgramInfoCard(TextView descriptionText);

        void onNetworkConnectivityChanged(boolean isConnected);

        void onLoadingStateChanged(boolean loading);

        void onProgramDataUpdated();

        /**
         * The position given is left to the implementation to map onto adapter rows, which sit two
         * after episodes.
         */
        void onEpisodeDataUpdated(int position);
    }

    interface Presenter {
        boolean isLoading();

        List<Episode> getEpisodes();

        void loadFirstPage();

        void loadNextPage();

        void onEpisodesLoadFinished(List<Episode> episodes, boolean isFirstPage);

        void checkForUnseenEpisodes();

        void onReturnFromActivityDetail(String episodeId);

        void enableEpisodeNotification();

        void onEpisodeClicked(Episode episode);

        void onMoreInfoClicked(Episode episode);

        void onSaveStatusClicked(Episode episode);
    }
}
