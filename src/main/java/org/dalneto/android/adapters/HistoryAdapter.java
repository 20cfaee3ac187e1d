/*
 * Lists listening history entries in a RecyclerView, with one row per entry showing the program
 * image, the program and episode titles, and how long ago the entry was heard.
 * updateHistoryEntries replaces the adapter's own copy of the list and redraws everything. Tapping
 * a row opens its entry's program through the callback.
 */
package org.dalneto.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.callbacks.ProgramCallback;
import org.dalneto.android.models.HistoryEntry;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.ImageResizeUtils;

/**
 * T lets the adapter hold any subtype of HistoryEntry, and rows read each entry only as a
 * HistoryEntry.
 */
public class HistoryAdapter<T extends HistoryEntry> extends RecyclerView.Adapter<HistoryAdapter<T>.ViewHolder> {

    private final Context context;
    private final ProgramCallback programCallback;
    /**
     * The adapter's own list: callers' lists are copied in, so later changes to them do not reach
     * the adapter until the next update.
     */
    private final List<T> entries = new ArrayList<>();

    public HistoryAdapter(Context context, ProgramCallback programCallback) {
        this.context = context;
        this.programCallback = programCallback;
    }

    public void updateHistoryEntries(List<T> historyEntries) {
        entries.clear();
        // A null list clears the rows instead of failing.
        if (historyEntries != null) {
            entries.addAll(historyEntries);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.configureViews(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class ViewHolder extends BaseViewHolder<T> {
        private final ImageView programImageView;
        private final TextView programTitleTextView;
        private final TextView episodeTitleTextView;
        private final TextView listenTimeTextView;

        ViewHolder(View view) {
            super(view);
            programImageView = view.findViewById(R.id.image_view);
            programTitleTextView = view.findViewById(R.id.program_title_text);
            episodeTitleTextView = view.findViewById(R.id.episode_title_text);
            listenTimeTextView = view.findViewById(R.id.recent_listened_text_view);
            // item is read at click time rather than when the holder is made, because the holder
            // is recycled for other rows.
            view.setOnClickListener(v -> programCallback.showProgram(item.getProgram(), programImageView));
        }

        @Override
        public void configureViews(T entry) {
            super.configureViews(entry);
            Program program = entry.getProgram();
            // A missing program or episode leaves the title empty rather than failing.
            programTitleTextView.setText(program != null ? program.getTitle() : null);
            episodeTitleTextView.setText(entry.getEpisode() != null ? entry.getEpisode().getEpisodeAttributes().getTitle() : null);
            listenTimeTextView.setText(DateUtils.getDaysAgoListenEpisode(context, entry.getTimestamp()));
            if (program != null && !program.getImageUrl().isEmpty()) {
                Picasso.with(context).load(ImageResizeUtils.resizedImageUrl(program.getImageUrl())).fit().centerCrop().into(programImageView);
            } else {
                // The pending load is cancelled before clearing because a recycled holder may
                // still be fetching the previous row's image, which would otherwise land in this
                // row.
                Picasso.with(context).cancelRequest(programImageView);
                programImageView.setImageDrawable(null);
            }
        }
    }
}
