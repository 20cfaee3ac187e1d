/*
 * Shows recently listened programs as image tiles in a RecyclerView, each with a new-episode badge
 * when its id is in the set passed to setProgramsWithNewEpisodes. Images come from Picasso, using
 * a resized URL and a bitmap config picked from the device's total memory, while a program without
 * an image URL gets a blank white tile. Taps go to the hosting Context, which the constructor
 * casts to ProgramCallback.
 */
package org.dalneto.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dalneto.android.R;
import org.dalneto.android.callbacks.ProgramCallback;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.DeviceUtils;
import org.dalneto.android.utils.ImageResizeUtils;

public class RecentListenedAdapter extends RecyclerView.Adapter<RecentListenedAdapter.ViewHolder> {
    private final List<Program> recentListenedPrograms;
    private final ProgramCallback callback;
    @NonNull
    private Set<String> programsWithNewEpisodes = new HashSet<>();
    private final Context context;

    public RecentListenedAdapter(Context context, List<Program> recentListenedPrograms) {
        this.context = context;
        this.recentListenedPrograms = recentListenedPrograms;
        // The context must implement ProgramCallback, or this cast throws ClassCastException when
        // the adapter is built.
        this.callback = (ProgramCallback) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowLayout = LayoutInflater.from(context).inflate(R.layout.row_item_recent_listened_episode, parent, false);
        return new ViewHolder(rowLayout);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.episode_image_view) ImageView episodeImageView;
        @BindView(R.id.recent_program_new_episode_indicator) ImageView newEpisodeIndicator;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Replaces the set and rebinds all tiles so the badges match the new ids.
     */
    public void setProgramsWithNewEpisodes(@NonNull Set<String> programsWithNewEpisodes) {
        this.programsWithNewEpisodes = programsWithNewEpisodes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Program onDemandProgram = recentListenedPrograms.get(position);
        if (onDemandProgram.getImageUrl() != null && !onDemandProgram.getImageUrl().isEmpty()) {
            // Devices reporting more than 1000 MB of total memory get ARGB_8888 bitmaps; others
            // get RGB_565, which uses half the bytes per pixel.
            final Bitmap.Config config = (DeviceUtils.getTotalMemoryInMb(context) > 1000) ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
            final String imageUrl = ImageResizeUtils.resizedImageUrl(onDemandProgram.getImageUrl());
            // fit() decodes to the image view's measured size, centerCrop fills the tile without
            // distortion, and noFade skips the fade-in animation.
            Picasso.with(context).load(imageUrl).config(config).fit().centerCrop().noFade().into(holder.episodeImageView);
        } else {
            // A recycled holder may still have a request running for an earlier program;
            // cancelling it stops that image from landing on this tile later.
            Picasso.with(context).cancelRequest(holder.episodeImageView);
            holder.episodeImageView.setImageDrawable(null);
            holder.episodeImageView.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        }
        // Badge visibility is set on every bind, so a recycled tile never keeps the previous
        // program's badge.
        final boolean hasNewEpisodes = programsWithNewEpisodes.contains(onDemandProgram.getId());
        holder.newEpisodeIndicator.setVisibility(hasNewEpisodes ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind, so a tap always reports the program currently
        // bound to this tile.
        holder.episodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.showProgram(onDemandProgram, holder.episodeImageView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentListenedPrograms.size();
    }
}
