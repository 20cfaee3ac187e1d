/*
 * Connects the sleep timer screen's views to its activity. The root layout, minute and second text
 * views, seconds container and five buttons are stored in activity fields. Clicks on the reset,
 * minus, plus, start/stop and close buttons call reset, decrementTime, incrementTime,
 * startOrPauseTimer and closeSleepTimer. This binding also holds the clickable views itself, so
 * unbind can null the activity fields, detach each listener, and then hand off to the parent
 * binding.
 */
package org.dalneto.android.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class SleepTimerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SleepTimerActivity target;

  /**
   * Each of these five fields holds a clickable view found in the constructor, kept only so unbind
   * can remove its listener.
   */
  private View view2131296590;

  private View view2131296518;

  private View view2131296562;

  private View view2131296694;

  private View view2131296382;

  @UiThread
  public SleepTimerActivity_ViewBinding(SleepTimerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SleepTimerActivity_ViewBinding(final SleepTimerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    // The view is fetched untyped first because the listener needs a plain View, then cast for the
    // field; the description names both the field and the method, so the error for a missing view
    // mentions each.
    view = Utils.findRequiredView(source, R.id.reset_button, "field 'resetButton' and method 'reset'");
    target.resetButton = Utils.castView(view, R.id.reset_button, "field 'resetButton'", TextView.class);
    view2131296590 = view;
    // The debouncing listener drops further clicks until it re-enables itself, so a quick double
    // tap runs reset only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
    view = Utils.findRequiredView(source, R.id.minus_button, "field 'minusButton' and method 'decrementTime'");
    target.minusButton = Utils.castView(view, R.id.minus_button, "field 'minusButton'", ImageView.class);
    view2131296518 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decrementTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.plus_button, "field 'plusButton' and method 'incrementTime'");
    target.plusButton = Utils.castView(view, R.id.plus_button, "field 'plusButton'", ImageView.class);
    view2131296562 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.incrementTime();
      }
    });
    target.timerCountMins = Utils.findRequiredViewAsType(source, R.id.timer_count_mins, "field 'timerCountMins'", TextView.class);
    target.timerCountSecs = Utils.findRequiredViewAsType(source, R.id.timer_count_secs, "field 'timerCountSecs'", TextView.class);
    target.secondsView = Utils.findRequiredViewAsType(source, R.id.seconds_view, "field 'secondsView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.start_stop_button, "field 'startStopButton' and method 'startOrPauseTimer'");
    target.startStopButton = Utils.castView(view, R.id.start_stop_button, "field 'startStopButton'", TextView.class);
    view2131296694 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startOrPauseTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeSleepTimer'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageView.class);
    view2131296382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSleepTimer();
      }
    });
  }

  @Override
  public void unbind() {
    SleepTimerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call throw instead of working on nulled
    // state.
    this.target = null;

    target.root = null;
    target.resetButton = null;
    target.minusButton = null;
    target.plusButton = null;
    target.timerCountMins = null;
    target.timerCountSecs = null;
    target.secondsView = null;
    target.startStopButton = null;
    target.closeButton = null;

    // Removing each listener drops the views' references to the captured activity; the fields are
    // then nulled so this binding holds no views either.
    view2131296590.setOnClickListener(null);
    view2131296590 = null;
    view2131296518.setOnClickListener(null);
    view2131296518 = null;
    view2131296562.setOnClickListener(null);
    view2131296562 = null;
    view2131296694.setOnClickListener(null);
    view2131296694 = null;
    view2131296382.setOnClickListener(null);
    view2131296382 = null;

    super.unbind();
  }
}
