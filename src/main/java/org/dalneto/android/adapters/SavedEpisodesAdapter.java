/*
 * Feeds episode rows to a list view from a list it keeps by reference, pairing each episode with
 * playback and service state that is pushed in through the two update methods. The stored state is
 * handed to every row in getView, and each update calls notifyDataSetChanged so rows already on
 * screen are rebuilt with it. A new row gets the parent, swipe listener and click listener once. A
 * reused row is reset and then reconfigured.
 */
package org.dalneto.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.dalneto.android.models.Episode;
import org.dalneto.android.views.RightLeftSwipeableViewContainer;
import org.dalneto.android.views.SavedEpisodeView;
import org.dalneto.android.views.SwipeToDeleteEpisodeView;

public class SavedEpisodesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed, so later changes to this list by the caller appear here only after
     * notifyDataSetChanged.
     */
    private List<Episode> episodes;

    private RightLeftSwipeableViewContainer.OnHorizontalSwipeListener<Episode> listener;
    private SavedEpisodeView.ClickListener clickListener;
    private boolean isPlayerAlive;
    private Episode playingEpisode;
    private boolean playing;
    private boolean isServiceDisconnected;

    public SavedEpisodesAdapter(Context context, List<Episode> episodes,
                                RightLeftSwipeableViewContainer.OnHorizontalSwipeListener<Episode> listener,
                                SavedEpisodeView.ClickListener clickListener) {

        this.context = context;
        this.listener = listener;
        this.clickListener = clickListener;
        this.episodes = episodes;
    }

    /**
     * All three values are replaced together, and notifyDataSetChanged makes the list call getView
     * again so every visible row compares itself against the new playing episode.
     */
    public void updatePlayingEpisode(Episode selectedEpisode, boolean isPlaying,
                                     boolean isPlayerAlive) {
        this.playingEpisode = selectedEpisode;
        this.playing = isPlaying;
        this.isPlayerAlive = isPlayerAlive;
        notifyDataSetChanged();
    }

    /**
     * Kept separately from the playback state so one update does not clear the other.
     */
    public void updateServiceDisconnected(boolean isServiceDisconnected) {
        this.isServiceDisconnected = isServiceDisconnected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so an episode's ID shifts when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Episode episode = episodes.get(position);

        SwipeToDeleteEpisodeView view;
        // Listeners are attached only when a row is first created; reused rows keep them, which
        // works because every row gets the same three adapter fields.
        if (convertView == null) {
            view = new SwipeToDeleteEpisodeView(context);
            view.setParentEventInterceptor(parent);
            view.setOnHorizontalSwipeListener(listener);
            view.setClickListener(clickListener);
        } else {
            // The cast assumes each recycled view was made by this adapter. resetViews runs before
            // configureViews on every reused row.
            view = (SwipeToDeleteEpisodeView)convertView;
            view.resetViews();
        }

        // Passing the shared fields on each call lets a row compare its own episode with
        // playingEpisode and reflect the playing, player-alive and disconnected flags.
        view.configureViews(episode, playingEpisode, playing, isPlayerAlive,
                isServiceDisconnected);
        return view;
    }

}
