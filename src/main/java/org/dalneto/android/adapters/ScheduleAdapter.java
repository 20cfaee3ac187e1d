/*
 * Shows one row per scheduled program in a RecyclerView and marks the program whose time span
 * contains the current time as live. Rows are inflated from one layout, and their holder's fields
 * are filled by ButterKnife. Binding works out live or not for each row every time it is bound.
 */
package org.dalneto.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.models.ScheduledProgram;
import org.dalneto.android.utils.DateUtils;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleItemViewHolder> {

    /**
     * Held by reference and may be null; getItemCount turns null into zero rows.
     */
    List<ScheduledProgram> programs;

    public ScheduleAdapter(List<ScheduledProgram> scheduledPrograms) {
        programs = scheduledPrograms;
    }

    @Override
    public ScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_schedule, parent, false);
        return new ScheduleItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleItemViewHolder holder, int position) {
        ScheduledProgram program = programs.get(position);
        long startTime = program.getStartTimeMillis();
        long endTime = program.getEndTimeMillis();
        long now = DateUtils.currentTimeMillis();
        // The range goes in as a two-element array of start then end.
        boolean nowAiringProgram = DateUtils.isTimeMillisInRange(now, new long[]{startTime, endTime});

        // Exactly one of the two views is visible: for a program from 9:00 to 10:00 bound at 9:30,
        // the live indicator shows and the duration is GONE.
        holder.liveIndicator.setVisibility(nowAiringProgram ? View.VISIBLE : View.GONE);
        holder.duration.setVisibility(!nowAiringProgram ? View.VISIBLE : View.GONE);
        // The duration text is set even when hidden, so it is ready if the row is rebound after
        // the program ends.
        holder.duration.setText(DateUtils.getAbbreviatedRelativeApproxTimeSpan(startTime, endTime));
        // The pattern gives 12-hour times with an AM/PM marker, such as 9:05 PM.
        holder.startTime.setText(DateUtils.formatDate(new Date(startTime), "h:mm a"));
        holder.programTitle.setText(program.getTitle());
    }

    @Override
    public int getItemCount() {
        return this.programs == null ? 0 : this.programs.size();
    }

    static class ScheduleItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.start_time)
        TextView startTime;

        @BindView(R.id.program_title)
        TextView programTitle;

        @BindView(R.id.live_indicator)
        TextView liveIndicator;

        @BindView(R.id.duration)
        TextView duration;


        public ScheduleItemViewHolder(View itemView) {
            super(itemView);

            // Fills the four @BindView fields from itemView, so the row layout must contain all
            // four ids.
            ButterKnife.bind(this, itemView);
        }
    }
}
