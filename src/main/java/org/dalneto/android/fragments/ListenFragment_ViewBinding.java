/*
 * Binds views from a fragment's inflated layout into its fields, wires one click handler, and
 * later undoes both. The constructor looks up each view by resource id under the source view and
 * assigns it to the matching field on the target. The saved-episodes button is also kept in this
 * object so that unbind can detach its listener. unbind can succeed only once, because it clears
 * target and a second call throws.
 */
package org.dalneto.android.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class ListenFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what marks the bindings as already released.
   */
  private ListenFragment target;

  /**
   * Kept apart from the target's field so the click listener can still be removed after the
   * target's fields are nulled.
   */
  private View goToSavedEpisodesButtonView;

  @UiThread
  public ListenFragment_ViewBinding(ListenFragment target, View source) {
    this.target = target;

    View view;
    // Required lookup: if the id is absent or the view has the wrong type, the lookup fails with
    // the quoted field description.
    target.programRecyclerView = Utils.findRequiredViewAsType(source, R.id.demand_program_grid_view, "field 'programRecyclerView'", RecyclerView.class);
    target.recentListenedRecyclerView = Utils.findRequiredViewAsType(source, R.id.recent_listened_recycler_view, "field 'recentListenedRecyclerView'", RecyclerView.class);
    target.recentListenedTextView = Utils.findRequiredViewAsType(source, R.id.recent_listened_text_view, "field 'recentListenedTextView'", TextView.class);
    target.noLiveProgramDisplay = Utils.findRequiredViewAsType(source, R.id.no_live_program_warning, "field 'noLiveProgramDisplay'", FrameLayout.class);
    // Fetched untyped first because this one view feeds both a field and a click listener;
    // castView then checks that it is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.go_to_saved_episodes_button, "field 'goToSavedEpisodeButton' and method 'onClickGoToSavedEpisodesButton'");
    target.goToSavedEpisodeButton = Utils.castView(view, R.id.go_to_saved_episodes_button, "field 'goToSavedEpisodeButton'", LinearLayout.class);
    goToSavedEpisodesButtonView = view;
    // The debouncing listener ignores a click that arrives right after another, so a quick double
    // tap navigates once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoToSavedEpisodesButton();
      }
    });
    target.noLiveProgramWarningText = Utils.findRequiredViewAsType(source, R.id.no_live_program_warning_text, "field 'noLiveProgramWarningText'", TextView.class);
    target.noLiveProgramTitle = Utils.findRequiredViewAsType(source, R.id.no_live_program_title, "field 'noLiveProgramTitle'", TextView.class);
    target.streamsViewPager = Utils.findRequiredViewAsType(source, R.id.streams_viewpager, "field 'streamsViewPager'", ViewPager.class);
    target.streamCounterIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.stream_counter_indicator, "field 'streamCounterIndicatorContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListenFragment target = this.target;
    // Makes unbind single-use: the first call clears target, so any repeat call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programRecyclerView = null;
    target.recentListenedRecyclerView = null;
    target.recentListenedTextView = null;
    target.noLiveProgramDisplay = null;
    target.goToSavedEpisodeButton = null;
    target.noLiveProgramWarningText = null;
    target.noLiveProgramTitle = null;
    target.streamsViewPager = null;
    target.streamCounterIndicatorContainer = null;

    // Detaching the listener drops the anonymous listener's reference to the fragment held by the
    // view.
    goToSavedEpisodesButtonView.setOnClickListener(null);
    goToSavedEpisodesButtonView = null;
  }
}
