/*
 * Fills the four TextView fields of a schedule row holder by looking up each id in source, and
 * keeps the holder so unbind can later null those same fields. findRequiredViewAsType fails if a
 * view is missing or of another type, with the quoted field name in its message.
 */
package org.dalneto.android.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class ScheduleAdapter$ScheduleItemViewHolder_ViewBinding implements Unbinder {
  private ScheduleAdapter.ScheduleItemViewHolder target;

  @UiThread
  public ScheduleAdapter$ScheduleItemViewHolder_ViewBinding(
      ScheduleAdapter.ScheduleItemViewHolder target, View source) {
    this.target = target;

    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.programTitle = Utils.findRequiredViewAsType(source, R.id.program_title, "field 'programTitle'", TextView.class);
    target.liveIndicator = Utils.findRequiredViewAsType(source, R.id.live_indicator, "field 'liveIndicator'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAdapter.ScheduleItemViewHolder target = this.target;
    // Only one unbind is allowed: target is nulled here, so a second call reaches the throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTime = null;
    target.programTitle = null;
    target.liveIndicator = null;
    target.duration = null;
  }
}
