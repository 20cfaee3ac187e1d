/*
 * Finds four views of a HistoryFragment's layout by id and stores them in the fragment's fields,
 * then nulls them on unbind. Call the constructor first; unbind works once, since it drops the
 * target and a second call throws.
 */
package org.dalneto.android.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import org.dalneto.android.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  @UiThread
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    // Each lookup fails when the id is absent or the view has another type; the quoted field name
    // labels that failure.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.history_viewpager, "field 'viewPager'", ViewPager.class);
    target.streamedHourCountView = Utils.findRequiredViewAsType(source, R.id.streamed_hours_count_text, "field 'streamedHourCountView'", TextView.class);
    target.savedShowCountView = Utils.findRequiredViewAsType(source, R.id.saved_shows_count_text, "field 'savedShowCountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target here is what makes a repeat call fail above.
    this.target = null;

    target.appBarLayout = null;
    target.viewPager = null;
    target.streamedHourCountView = null;
    target.savedShowCountView = null;
  }
}
