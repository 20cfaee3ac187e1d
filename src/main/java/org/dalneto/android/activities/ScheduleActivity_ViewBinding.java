/*
 * Looks up the schedule screen's toolbar, back button, list and title views and stores them in the
 * activity's fields, then sets those fields back to null on unbind. The parent binding runs first
 * when constructing and last when unbinding, so its views are bound before these and released
 * after them.
 */
package org.dalneto.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import org.dalneto.android.R;

public class ScheduleActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  private ScheduleActivity target;

  @UiThread
  public ScheduleActivity_ViewBinding(ScheduleActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set; any id it
    // cannot find makes the lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleActivity_ViewBinding(ScheduleActivity target, View source) {
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ScheduleActivity target = this.target;
    // A second unbind fails here because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.backButton = null;
    target.recyclerView = null;
    target.toolbarTitle = null;

    super.unbind();
  }
}
