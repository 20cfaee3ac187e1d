/*
 * Maps adapter positions to rows. Position 0 is the program info card, position 1 the episodes
 * header, and each later position p shows episodes.get(p - 2). An entry whose id is null gets the
 * ad layout in place of an episode row. The episode list is held by reference, so changes the
 * caller makes to it need a following notify call. Playback state, connectivity, the loading flag
 * and unseen guids are pushed in through the update methods. Each one stores the value and rebinds
 * only the rows that read it.
 */
package org.dalneto.android.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dalneto.android.R;
import org.dalneto.android.contracts.ProgramContract;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.AdvertisementUtils;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.WnycUtils;
import org.dalneto.android.views.WnycEqualizerView;

/**
 * A program's screen: its info card, the episodes header, then the episodes with ads between them.
 */
public class EpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Types 0 and 1 match the header positions, because getItemViewType returns the position
     * itself for them.
     */
    private static final int PROGRAM_INFO_CARD_TYPE = 0;
    private static final int TRIANGLE_TOP_TYPE = 1;
    private static final int EPISODE_TYPE = 2;
    private static final int AD_TYPE = 3;
    // the info card and the episodes header come before the episodes
    private static final int HEADER_COUNT = 2;

    private final Context context;
    /**
     * The caller's list, read afresh on each bind and count; the adapter adds and removes nothing
     * itself.
     */
    private final List<Episode> episodes;
    private final Program program;
    private final ProgramContract.Presenter presenter;
    private final LayoutInflater inflater;
    /**
     * Compared against each episode's getId() to show the new-episode dot.
     */
    private Set<String> unseenEpisodeGuids = new HashSet<>();
    private Episode playingEpisode;
    private boolean isPlaying;
    private boolean isAlive;
    /**
     * Starts true so no row shows now-playing before the service state has been reported.
     */
    private boolean isServiceDisconnected = true;
    private boolean isConnected = true;
    private boolean loading;
    /**
     * The header uses this as its minimum height when there are no episodes.
     */
    private int recyclerViewHeight;

    public EpisodesAdapter(Context context, List<Episode> episodes, Program program, ProgramContract.Presenter presenter) {
        this.context = context;
        this.episodes = episodes;
        this.program = program;
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only the header row at position 1 reads this height, so only that row is rebound.
     */
    public void updateRecyclerViewHeight(int height) {
        recyclerViewHeight = height;
        notifyItemChanged(1);
    }

    public void setUnseenEpisodes(@Nullable Set<String> unseenEpisodeGuids) {
        // null becomes an empty set so contains() during binding never meets null; every row is
        // rebound because any episode's dot may change.
        this.unseenEpisodeGuids = unseenEpisodeGuids == null ? new HashSet<>() : unseenEpisodeGuids;
        notifyDataSetChanged();
    }

    /**
     * Connectivity is shown only in the header, hence the single-row rebind.
     */
    public void updateConnection(boolean isConnected) {
        this.isConnected = isConnected;
        notifyItemChanged(1);
    }

    /**
     * The spinner and the warning in the header both depend on this flag.
     */
    public void setLoadingFlag(boolean loading) {
        this.loading = loading;
        notifyItemChanged(1);
    }

    /**
     * Rebinds everything, because both the row that stopped playing and the one now playing must
     * change.
     */
    public void updatePlayingEpisode(Episode currentEpisode, boolean isPlaying, boolean isAlive) {
        this.playingEpisode = currentEpisode;
        this.isPlaying = isPlaying;
        this.isAlive = isAlive;
        notifyDataSetChanged();
    }

    public void updateIsServiceDisconnected(boolean disconnected) {
        this.isServiceDisconnected = disconnected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < HEADER_COUNT) {
            // 0 gives PROGRAM_INFO_CARD_TYPE and 1 gives TRIANGLE_TOP_TYPE.
            return position;
        }
        // Example: position 5 reads episodes[3]; a null id there yields AD_TYPE (3), otherwise
        // EPISODE_TYPE (2).
        return episodes.get(position - HEADER_COUNT).getId() == null ? AD_TYPE : EPISODE_TYPE;
    }

    @Override
    public int getItemCount() {
        // Ads are list entries too: 10 entries, ads included, make 12 rows.
        return episodes.size() + HEADER_COUNT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // default covers EPISODE_TYPE, so any unknown type also gets an episode row.
        switch (viewType) {
            case PROGRAM_INFO_CARD_TYPE:
                return new ProgramInfoCardViewHolder(inflater.inflate(R.layout.row_item_program_info_card, parent, false));
            case TRIANGLE_TOP_TYPE:
                return new TriangleTopViewHolder(inflater.inflate(R.layout.row_item_triangle_top, parent, false));
            case AD_TYPE:
                return new AdViewHolder(inflater.inflate(R.layout.row_item_ad, parent, false));
            default:
                return new EpisodeItemViewHolder(inflater.inflate(R.layout.row_item_episode, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class; each class comes from exactly one view type in
        // onCreateViewHolder.
        if (holder instanceof ProgramInfoCardViewHolder) {
            ((ProgramInfoCardViewHolder) holder).configureViews(program);
        } else if (holder instanceof TriangleTopViewHolder) {
            ((TriangleTopViewHolder) holder).configureViews();
        } else if (holder instanceof AdViewHolder) {
            AdvertisementUtils.setupAdView(context, ((AdViewHolder) holder).adView, null);
        } else {
            // The date header shows when this episode's formatted date differs from the nearest
            // earlier non-ad entry's. The first episode compares against null, so it always shows.
            // With Mar 3, an ad, then Mar 3, the third entry hides its date.
            Episode episode = episodes.get(position - HEADER_COUNT);
            ((EpisodeItemViewHolder) holder).configureViews(episode,
                    !getAirDate(episode).equals(getPreviousAirDate(position - HEADER_COUNT)));
        }
    }

    private String getAirDate(Episode episode) {
        // Parses the attribute's timestamp pattern and formats it as abbreviated month, day and
        // year; rows are grouped by this string, not by time.
        return DateUtils.formatDateString(episode.getEpisodeAttributes().getNewsDate(),
                "yyyy-MM-dd'T'HH:mm:ss", "MMM d, yyyy");
    }

    // air date of the episode above, skipping ads
    private String getPreviousAirDate(int index) {
        // Walks back past ads to the nearest entry with an id; it returns null when there is none,
        // such as at index 0 or with only ads above.
        for (int i = index - 1; i >= 0; i--) {
            if (episodes.get(i).getId() != null) {
                return getAirDate(episodes.get(i));
            }
        }
        return null;
    }

    class ProgramInfoCardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.description_text_view) TextView descriptionTextView;
        @BindView(R.id.program_card_view) LinearLayout programCardView;

        ProgramInfoCardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * context must be the activity implementing ProgramContract.View, or the cast below
         * throws.
         */
        void configureViews(Program program) {
            descriptionTextView.setText(Html.fromHtml(program.getDescription()));
            // Lets the description scroll inside the card; the activity gets the view to manage
            // that scrolling.
            descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
            ((ProgramContract.View) context).setScrollableProgramInfoCard(descriptionTextView);
        }
    }

    class TriangleTopViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bottom_view) RelativeLayout bottomView;
        @BindView(R.id.triangle_top_view) LinearLayout triangleTopView;
        @BindView(R.id.could_not_reach_server_warning) RelativeLayout couldNotReachServer;
        @BindView(R.id.refresh_episodes_button) ImageView refreshEpisodesButton;
        @BindView(R.id.episode_view) TextView episodesTitle;
        @BindView(R.id.four_squares_animation) ProgressBar defaultAnimation;

        TriangleTopViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is set once per holder, not per bind; tapping it reloads page one
            // through the presenter.
            refreshEpisodesButton.setOnClickListener(view -> presenter.loadFirstPage());
        }

        void configureViews() {
            // The warning needs both not loading and disconnected, so the spinner and the warning
            // never show together.
            defaultAnimation.setVisibility(loading ? View.VISIBLE : View.GONE);
            couldNotReachServer.setVisibility(!loading && !isConnected ? View.VISIBLE : View.GONE);
            // without episodes the header fills the list so the info card can scroll away
            bottomView.setMinimumHeight(episodes.isEmpty() ? recyclerViewHeight : 0);
        }
    }

    /**
     * item, read by the getter and the click handlers, comes from BaseViewHolder; configureViews
     * calls its super version first, before using the episode.
     */
    public class EpisodeItemViewHolder extends BaseViewHolder<Episode> {
        @BindView(R.id.equalizer_view_indicator) WnycEqualizerView equalizerViewIndicator;
        @BindView(R.id.air_date_text_view) TextView airDateTextView;
        @BindView(R.id.episode_title_in_list) TextView episodeTitleTextView;
        @BindView(R.id.recent_listened_text_view) TextView recentListenedTextView;
        @BindView(R.id.recent_listened_vertical_view) View recentListenedVerticalView;
        @BindView(R.id.divider) View dividerView;
        @BindView(R.id.small_divider) View smallDividerView;
        @BindView(R.id.length_text_view) TextView lengthTextView;
        @BindView(R.id.more_info_text_view) TextView moreInfoTextView;
        @BindView(R.id.episode_listen_indicator) View episodeListenedIndicator;
        @BindView(R.id.save_status_image_button) ImageButton saveStatusImageButton;
        @BindView(R.id.episode_row_new_episode_indicator) View newEpisodeIndicator;
        @BindView(R.id.air_date_text_container) FrameLayout airDateContainer;
        @BindView(R.id.episode_detail_container) LinearLayout episodeDetailContainer;
        @BindView(R.id.episode_item_view) View episodeItemView;

        EpisodeItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void configureViews(Episode episode, boolean showAirDate) {
            super.configureViews(episode);
            airDateContainer.setVisibility(showAirDate ? View.VISIBLE : View.GONE);
            airDateTextView.setText(getAirDate(episode).toUpperCase());
            airDateTextView.setTextColor(program.getAirDateColor(context));
            // The full divider goes with a date header and the small divider otherwise, so exactly
            // one of the two shows.
            dividerView.setVisibility(showAirDate ? View.VISIBLE : View.GONE);
            smallDividerView.setVisibility(showAirDate ? View.GONE : View.VISIBLE);
            episodeTitleTextView.setText(Html.fromHtml(episode.getEpisodeAttributes().getTitle()));

            // The duration splits into a quotient and remainder by 60: 754 gives 12 and 34 before
            // formatting. Minutes are not capped, so 4500 gives 75 and 0.
            String minutes = WnycUtils.formatDigitString(episode.getEpisodeAttributes().getDuration() / 60);
            String seconds = WnycUtils.formatDigitString(episode.getEpisodeAttributes().getDuration() % 60);
            // The length is hidden when both parts format as 00.
            if (minutes.equals("00") && seconds.equals("00")) {
                lengthTextView.setVisibility(View.GONE);
            } else {
                lengthTextView.setVisibility(View.VISIBLE);
                lengthTextView.setText(context.getString(R.string.formatted_time, minutes, seconds));
            }

            // The now-playing look needs a connected service, a live session and the same episode
            // by equals; any other case shows listen history.
            if (!isServiceDisconnected && isAlive && episode.equals(playingEpisode)) {
                equalizerViewIndicator.setVisibility(View.VISIBLE);
                recentListenedVerticalView.setVisibility(View.VISIBLE);
                recentListenedTextView.setVisibility(View.VISIBLE);
                recentListenedTextView.setText(R.string.now_playing);
                episodeListenedIndicator.setVisibility(View.GONE);
                if (isPlaying) {
                    equalizerViewIndicator.animateBars();
                } else {
                    equalizerViewIndicator.stopBars();
                }
            } else {
                // The bars are stopped before hiding because a recycled holder may still be
                // animating from an earlier bind.
                equalizerViewIndicator.stopBars();
                equalizerViewIndicator.setVisibility(View.GONE);
                // A last-listen time of 0 means never listened: the unlistened indicator shows and
                // the days-ago label hides.
                boolean listened = episode.getLastListenMillis() != 0;
                recentListenedVerticalView.setVisibility(listened ? View.VISIBLE : View.GONE);
                recentListenedTextView.setVisibility(listened ? View.VISIBLE : View.GONE);
                if (listened) {
                    recentListenedTextView.setText(DateUtils.getDaysAgoListenEpisode(context, episode.getLastListenMillis()));
                }
                episodeListenedIndicator.setVisibility(listened ? View.GONE : View.VISIBLE);
            }

            // The new dot depends on the id being in the unseen set pushed by setUnseenEpisodes.
            newEpisodeIndicator.setVisibility(unseenEpisodeGuids.contains(episode.getId()) ? View.VISIBLE : View.GONE);
            saveStatusImageButton.setImageResource(episode.isSaved() ? R.drawable.btn_episodecell_saved
                    : R.drawable.btn_episodecell_save);
        }

        public Episode getEpisode() {
            return item;
        }

        /**
         * Reflects the last bind: true only when this row started a new date group.
         */
        public boolean isAirDateContainerVisible() {
            return airDateContainer.getVisibility() == View.VISIBLE;
        }

        @OnClick(R.id.more_info_text_view)
        void onMoreInfoClicked() {
            presenter.onMoreInfoClicked(item);
        }

        @OnClick(R.id.episode_item_view)
        void onItemClicked() {
            presenter.onEpisodeClicked(item);
        }

        @OnClick(R.id.save_status_image_button)
        void onSaveStatusClicked(View view) {
            presenter.onSaveStatusClicked(item);
        }
    }

    /**
     * Static because it uses nothing from the adapter; the ad itself is set up in
     * onBindViewHolder.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        final PublisherAdView adView;

        AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.program_ad_view);
        }
    }
}
