/*
 * Wraps a saved-episode row in a swipeable container for Episode items. The over view is a
 * SavedEpisodeView kept in a field, and the under view is inflated from a layout resource. Episode
 * data, the click listener and the item reported to the container are all delegated to that over
 * view.
 */
package org.dalneto.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import org.dalneto.android.R;
import org.dalneto.android.models.Episode;

public class SwipeToDeleteEpisodeView extends RightLeftSwipeableViewContainer<Episode> {
    /**
     * Assigned only in getOverView. configureViews and getItem dereference it, so getOverView must
     * have run before either is called.
     */
    private SavedEpisodeView savedEpisodeView;


    public SwipeToDeleteEpisodeView(Context context) {
        super(context);
    }

    @Override
    public View getOverView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        savedEpisodeView = new SavedEpisodeView(getContext());
        return savedEpisodeView;
    }

    @Override
    public View getUnderView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the parent's layout params are applied without adding the row
        // to the parent here.
        return layoutInflater.inflate(R.layout.row_item_saved_episodes_deleted, viewGroup, false);
    }

    @Override
    public void setLayoutParams() {
        // Both dimensions wrap content. AbsListView params are the type that list-based parents
        // expect for their rows.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public void configureViews(Episode episode, Episode playingEpisode, boolean isPlaying, boolean isPlayerAlive, boolean isServiceDisconnected) {
        savedEpisodeView.configureViews(episode, playingEpisode, isPlaying, isPlayerAlive, isServiceDisconnected);
    }

    public void setClickListener(SavedEpisodeView.ClickListener clickListener) {
        ((SavedEpisodeView) overView).setClickListener(clickListener);
    }

    @Override
    public Episode getItem() {
        return savedEpisodeView.getEpisode();
    }
}
