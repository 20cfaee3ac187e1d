/*
 * A paged carousel of live streams: each page shows a stream's current show, end time and a
 * play/stop button. setLiveStreamCollection merges fresh data and records which slugs did not
 * change, and getItemPosition reads that set so the pager keeps those pages and rebuilds the rest.
 * Every page that instantiateItem creates registers its view holder, and destroyItem removes it,
 * so updatePlaying can set the button state on the pages that are live. Playback itself is
 * delegated to the hosting context, which must implement LiveStreamPlaybackCallback.
 */
package org.dalneto.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsLogger;
import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.callbacks.LiveStreamPlaybackCallback;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.LiveStreamInformation;
import org.dalneto.android.utils.DateUtils;

public class StreamsAdapter extends PagerAdapter {

    private Context context;

    private List<LiveStream> liveStreamCollection;
    private ArrayList<StreamViewHolder> streamViewHolders;
    private LiveStreamPlaybackCallback streamsCallback;
    private AnalyticsLogger analyticsLogger;

    // Slugs of streams that were unchanged by the last update
    private HashSet<String> unchangedStream;

    public StreamsAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the context does not implement the playback
        // callback.
        streamsCallback = (LiveStreamPlaybackCallback) context;
        liveStreamCollection = new ArrayList<>();
        this.unchangedStream = new HashSet<>();
        this.streamViewHolders = new ArrayList<>();
        analyticsLogger = AnalyticsManager.getLogger();
    }

    /**
     * Merges by slug: for old [a,b,c] and new [a,b',c], a and c go into the unchanged set and b'
     * replaces b at index 1, so the pager only rebuilds the middle page.
     */
    public void setLiveStreamCollection(List<LiveStream> collection) {
        // Set default value
        if (liveStreamCollection.isEmpty()) {
            // The first load takes the caller's list by reference, and the unchanged set is left
            // as it is.
            liveStreamCollection = collection;
            notifyDataSetChanged();
        } else {
            int oldStreamCount = this.liveStreamCollection.size();
            HashMap<String, Integer> slug2Index = new HashMap<>(oldStreamCount);
            for (int i=0; i<oldStreamCount; i++)
                slug2Index.put(this.liveStreamCollection.get(i).getSlug(), i);

            for (LiveStream newStream : collection)
            {
                Integer oldIndex = slug2Index.get(newStream.getSlug());
                if (oldIndex != null) {
                    if (!liveStreamCollection.get(oldIndex).equals(newStream)) {
                        unchangedStream.remove(newStream.getSlug());
                        liveStreamCollection.set(oldIndex, newStream);
                    } else {
                        unchangedStream.add(newStream.getSlug());
                    }
                } else {
                    liveStreamCollection.add(newStream);
                }
            }
            // Unknown slugs were appended, or the new list is shorter than the old one; either way
            // the in-place merge no longer lines up with the new order, so the incoming list
            // replaces it.
            if (liveStreamCollection.size() > oldStreamCount || collection.size() < oldStreamCount) {
                liveStreamCollection = collection;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_item_stream, container, false);
        // The slug tag lets getItemPosition decide whether this page survives a data change.
        LiveStream liveStream = liveStreamCollection.get(position);
        StreamViewHolder streamViewHolder = new StreamViewHolder(view, liveStream);

        view.setTag(liveStream.getSlug()); // This tag is used in getItemPosition


        LiveStreamInformation.CurrentShow currentShow =
                liveStream.getLiveStreamInformation().getCurrentShow();

        String showTitle = currentShow.getShowTitle();

        // Falls back to the episode title when the show title is null.
        streamViewHolder.episodeTitle.setText( showTitle == null ? currentShow.getTitle() :
                showTitle);

        streamViewHolder.playButton.setTag(liveStream);

        streamViewHolder.streamTitle.setText(liveStream.getName());

        String endTime = DateUtils.formatDateString(
                currentShow.getEnd(), "yyyy-MM-dd'T'HH:mm:ss", "h:mm a");

        // The formatted time is lowercased before it goes into the string, so "PM" becomes "pm".
        streamViewHolder.liveUntilText.setText(context.getResources()
                .getString(R.string.on_air, endTime.toLowerCase()));

        LiveStream playingStream = streamsCallback.getCurrentLiveStream();

        //Make sure correct button is playing
        if (playingStream != null) {
            // A page only shows stop when the player is running, is on a live stream, and that
            // stream is this page's stream.
            streamViewHolder.setPlaying((streamsCallback.isPlayerPlaying() &&
                    LiveStream.isSameLiveStream(playingStream, liveStream) &&
                    streamsCallback.isLiveStream()));
        }

        streamViewHolder.playButton.setOnClickListener(v -> {
            // Analytics logs only starts, not stops, because the state is checked before it is
            // toggled.
            if (!streamViewHolder.isPlaying){
                analyticsLogger.logLaunchedStream(liveStream);
            }
            // The icon is flipped locally before the callback runs, so the host only learns which
            // stream was tapped.
            streamViewHolder.setPlaying(!streamViewHolder.isPlaying);
            streamsCallback.onPlayPauseButtonClicked(liveStream);
        });

        streamViewHolder.scheduleText.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(liveStream.getScheduleUrl()));
            context.startActivity(intent);
        });

        streamViewHolder.background.setBackgroundColor(context.getResources()
                .getColor(R.color.wnyc_red));

        container.addView(view);

        // Tracked so updatePlaying can reach every page that is currently instantiated.
        this.streamViewHolders.add(streamViewHolder);
        return view;
    }

    /**
     * Only the holder whose stream passes both equals and isSameLiveStream takes isPlaying. A null
     * stream or a dead player resets every button to play.
     */
    public void updatePlaying(LiveStream stream, boolean isPlaying, boolean isPlayerAlive) {
        if (this.streamViewHolders == null || this.streamViewHolders.isEmpty()) return;
        for (StreamViewHolder viewHolder : this.streamViewHolders) {
            if (stream != null && isPlayerAlive) {
                if (stream.equals(viewHolder.getLiveStream()) && LiveStream.isSameLiveStream(stream,
                        viewHolder.getLiveStream())) {
                    viewHolder.setPlaying(isPlaying);
                } else {
                    viewHolder.setPlaying(false);
                }
            } else {
                viewHolder.setPlaying(false);
            }
        }
    }

    @Override
    public int getCount() {
        return liveStreamCollection.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Only pages whose root is a RelativeLayout are checked. Anything else gets POSITION_NONE,
        // so the pager destroys and recreates it.
        if (object instanceof RelativeLayout) {
            String slug = (String)((RelativeLayout)object).getTag();
            if (unchangedStream.contains(slug)) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    public List<LiveStream> getLiveStreamCollection() {
        return liveStreamCollection;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        for (StreamViewHolder streamViewHolder : streamViewHolders) {
            if (streamViewHolder.itemView == object) {
                // Breaking right after the removal stops the loop from iterating the modified
                // list, which would throw ConcurrentModificationException.
                streamViewHolders.remove(streamViewHolder);
                break;
            }
        }
    }

    /**
     * Used only as a holder for itemView and the bound widgets. ButterKnife fills the annotated
     * fields from the page view.
     */
    static class StreamViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.episode_title)
        TextView episodeTitle;

        @BindView(R.id.live_until_text)
        TextView liveUntilText;

        @BindView(R.id.play_btn_image_view)
        ImageView playButton;

        @BindView(R.id.stream_title)
        TextView streamTitle;

        @BindView(R.id.schedule)
        TextView scheduleText;

        @BindView(R.id.background)
        RelativeLayout background;

        boolean isPlaying;

        private LiveStream liveStream;

        StreamViewHolder(View view, LiveStream liveStream) {
            super(view);
            ButterKnife.bind(this, view);
            this.liveStream = liveStream;
        }

        /**
         * Keeps the flag and the button icon in step.
         */
        public void setPlaying(boolean isPlaying) {
            this.isPlaying = isPlaying;
            playButton.setImageResource(
                    isPlaying ? R.drawable.btn_home_stop : R.drawable.btn_home_play);
        }

        public LiveStream getLiveStream() {
            return liveStream;
        }
    }
}
