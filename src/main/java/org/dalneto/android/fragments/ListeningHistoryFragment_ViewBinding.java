/*
 * Binds a history list and its scroll container from the inflated layout into a listening-history
 * fragment's fields, and unbind nulls them again. No listeners are attached, so unbind only clears
 * fields and the target reference, and it throws if called twice.
 */
package org.dalneto.android.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class ListeningHistoryFragment_ViewBinding implements Unbinder {
  private ListeningHistoryFragment target;

  @UiThread
  public ListeningHistoryFragment_ViewBinding(ListeningHistoryFragment target, View source) {
    this.target = target;

    // Fails with the quoted field description if the id is absent or the view is not a
    // RecyclerView.
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'historyRecyclerView'", RecyclerView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scrollview, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListeningHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind hits the guard above.
    this.target = null;

    target.historyRecyclerView = null;
    target.nestedScrollView = null;
  }
}
