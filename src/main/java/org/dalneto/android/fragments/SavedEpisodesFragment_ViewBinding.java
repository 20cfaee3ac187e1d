/*
 * Sets the fragment's list view from a layout view by id, and clears it again on unbind.
 * findRequiredViewAsType fails if the layout lacks saved_episodes_list_view or if that view is not
 * a ListView.
 */
package org.dalneto.android.fragments;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class SavedEpisodesFragment_ViewBinding implements Unbinder {
  private SavedEpisodesFragment target;

  @UiThread
  public SavedEpisodesFragment_ViewBinding(SavedEpisodesFragment target, View source) {
    this.target = target;

    target.savedEpisodesListView = Utils.findRequiredViewAsType(source, R.id.saved_episodes_list_view, "field 'savedEpisodesListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedEpisodesFragment target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.savedEpisodesListView = null;
  }
}
