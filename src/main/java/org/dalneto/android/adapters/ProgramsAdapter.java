/*
 * Feeds a RecyclerView of program tiles with ad slots mixed in. getItemViewType marks any Program
 * whose program name is null as an ad row, and every row uses one layout whose holder hides the
 * program views for ads. For program rows, onBindViewHolder loads the tile image through Glide or
 * falls back to a default tile with an initials label. It shows a new-episode badge when the
 * program id is in the set given to setProgramsWithNewEpisodes, and forwards taps to the
 * ProgramCallback. Ad rows are set up through AdvertisementUtils, collapse when the ad fails to
 * load, and are paused and resumed as they leave and enter the window.
 */
package org.dalneto.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dalneto.android.R;
import org.dalneto.android.application.Constants;
import org.dalneto.android.callbacks.ProgramCallback;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.AdvertisementUtils;
import org.dalneto.android.utils.DeviceUtils;
import org.dalneto.android.utils.ImageResizeUtils;
import org.dalneto.android.utils.WnycUtils;

public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ViewHolder> {

    public static final int ROWS_UNTIL_ADVERTISEMENT = 10;
    /**
     * Titles with at least this many characters get initials in the fallback label, so a title of
     * exactly 7 characters is already shortened.
     */
    private static final int LABEL_MAX_CHARACTER = 7;
    /**
     * View-type codes returned by getItemViewType and checked in the holder constructor and the
     * bind, attach, detach and recycle callbacks.
     */
    private static final int AD_TYPE = 2;
    private static final int PROGRAM_TYPE = 1;
    private final List<Program> programs;
    private final ProgramCallback callback;
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Program ids whose tiles show the new-episode badge; it starts empty, so lookups before the
     * first update find nothing.
     */
    @NonNull
    private Set<String> programsWithNewEpisodes = new HashSet<>();

    public ProgramsAdapter(Context context, List<Program> programs, ProgramCallback programCallback) {
        this.context = context;
        this.programs = programs;
        this.callback = programCallback;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole set and rebinds every row, since any tile's badge may have changed.
     */
    public void setProgramsWithNewEpisodes(@NonNull Set<String> programsWithNewEpisodes) {
        this.programsWithNewEpisodes = programsWithNewEpisodes;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; the holder decides which parts of it show.
        View rowLayout =  inflater.inflate(R.layout.row_item_program, parent, false);
        return new ViewHolder(rowLayout, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view) ImageView programImageView;
        @BindView(R.id.name_text_view) TextView programNameTextView;
        @BindView(R.id.program_view) ViewGroup programView;
        @BindView(R.id.label_text_view) TextView labelTextView;
        @BindView(R.id.program_new_episode_indicator) ImageView newEpisodeIndicator;
        @BindView(R.id.program_ad_view) PublisherAdView programAdView;

        public ViewHolder(View view, int viewType) {
            super(view);
            ButterKnife.bind(this, view);
            // RecyclerView reuses a holder only for rows of the same view type, so hiding the
            // program views once here is enough; onBindViewHolder never shows them again.
            if (viewType == AD_TYPE) {
                hideViews();
                programAdView.setVisibility(View.VISIBLE);
            }
        }

        void hideViews() {
            programImageView.setVisibility(View.GONE);
            programNameTextView.setVisibility(View.GONE);
            labelTextView.setVisibility(View.GONE);
            newEpisodeIndicator.setVisibility(View.GONE);
        }

        /**
         * Called when an ad fails to load: besides GONE, the height is forced to 0 through the
         * layout params so the failed ad row takes no space in the list.
         */
        void hideTile() {
            programView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = programView.getLayoutParams();
            layoutParams.height = 0;
            programView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder.getItemViewType() == PROGRAM_TYPE) {
            final Program program = programs.get(position);

            // Whole-word, case-sensitive replacement: "Science and Art" becomes "Science & Art",
            // while "Sandy" or "And" are left as they are.
            String newTitle = program.getTitle().replaceAll("\\band\\b", "&");
            holder.programNameTextView.setText(newTitle);
            if (program.getImageUrl() != null && !program.getImageUrl().isEmpty()) {
                final Bitmap.Config config = (DeviceUtils.getTotalMemoryInMb(context) > 1000) ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
                final String imageUrl = ImageResizeUtils.resizedImageUrl(program.getImageUrl());
                // Wrapping the URL in a GlideUrl lets the request carry the app's User-Agent
                // header.
                GlideUrl url = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                    .addHeader("User-Agent", Constants.USER_AGENT)
                    .build());
                // The default tile is shown while the image loads and stays if the load fails.
                Glide.with(context).load(url).fitCenter()
                        .placeholder(R.drawable.default_program_tile_bg)
                        .error(R.drawable.default_program_tile_bg)
                        .into(holder.programImageView);
                // INVISIBLE rather than GONE keeps the label's space in the layout while the image
                // fills the tile.
                holder.labelTextView.setVisibility(View.INVISIBLE);
            } else {
                // With a null or empty image URL, the default tile gets a label built from the
                // unmodified title, colored with the program theme's pledge button text color.
                holder.programImageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_program_tile_bg, null));
                holder.labelTextView.setVisibility(View.VISIBLE);
                holder.labelTextView.setText(getLabel(program.getTitle()));
                holder.labelTextView.setTextColor(WnycUtils.getColorWithAlpha(program.getAppTheme().getPledgeButtonTextColor()));
            }

            final boolean hasNewEpisodes = programsWithNewEpisodes.contains(program.getId());
            holder.newEpisodeIndicator.setVisibility(hasNewEpisodes ? View.VISIBLE : View.GONE);
            // The tapped tile's image view is handed to the callback along with the program.
            holder.programView.setOnClickListener(view -> callback.showProgram(program, holder.programImageView));
        } else {
            // Each bind of an ad row creates a new listener; a failed load collapses this holder's
            // tile through hideTile.
            final AdListener listener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    holder.hideTile();
                }
            };
            AdvertisementUtils.setupAdView(this.context, holder.programAdView, listener);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // An entry with a null program name is an ad placeholder, so getItemCount counts ad slots
        // as well as programs.
        return (programs.get(position).getProgramName() == null) ?  AD_TYPE : PROGRAM_TYPE;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public long getItemId(int position) {
        // The adapter position itself serves as the item id.
        return position;
    }

    // Long titles are shortened to the initials of their words
    private String getLabel(String title) {
        String newTitle = title;
        // For example, "Radio Hour Show" (15 characters) splits on runs of spaces into three words
        // and yields "RHS"; "Jazz" (4 characters) is returned unchanged.
        if (title.length() >= LABEL_MAX_CHARACTER) {
            String[] newTitleWords = title.trim().split(" +");
            newTitle = "";
            for (String word: newTitleWords) {
                newTitle += word.charAt(0);
            }
        }
        return newTitle;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Only ad rows hold a PublisherAdView, which is resumed when its row is shown and paused
        // when it scrolls off.
        if (holder.getItemViewType() == AD_TYPE) {
            holder.programAdView.resume();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        if (holder.getItemViewType() == AD_TYPE) {
            holder.programAdView.pause();
        }
    }

    @Override
    public boolean onFailedToRecycleView(ViewHolder holder) {
        // Returning true for ad rows lets RecyclerView recycle them even when they report
        // transient state; other rows keep the default behavior.
        return holder.getItemViewType() == AD_TYPE || super.onFailedToRecycleView(holder);
    }
}
