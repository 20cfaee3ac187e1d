/*
 * Binds the views of a program screen to fields of a ProgramActivity, and clears them again on
 * unbind. The one-argument constructor searches the activity window's decor view. The two-argument
 * one first lets BaseEqualizerActivity_ViewBinding bind its own views, then fills each field by
 * resource id. unbind may run only once: it nulls this class's fields, then hands off to the
 * parent's unbind.
 */
package org.dalneto.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import org.dalneto.android.R;

public class ProgramActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  private ProgramActivity target;

  @UiThread
  public ProgramActivity_ViewBinding(ProgramActivity target) {
    // The decor view is the root of the window's whole view tree, so every id in the activity's
    // layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProgramActivity_ViewBinding(ProgramActivity target, View source) {
    // The parent binds its fields first, so they are already set when the fields below are filled.
    super(target, source);

    this.target = target;

    // Each required lookup throws if no view has the id, naming the quoted field in the message,
    // and casts the view to the given class.
    target.episodeRecyclerView = Utils.findRequiredViewAsType(source, R.id.episode_recycler_view, "field 'episodeRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageView.class);
    // No class is passed here, so the view is stored without a cast.
    target.gradient = Utils.findRequiredView(source, R.id.toolbar_gradient, "field 'gradient'");
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarWrapper = Utils.findRequiredViewAsType(source, R.id.toolbar_wrapper, "field 'toolbarWrapper'", RelativeLayout.class);
    target.topImageView = Utils.findRequiredViewAsType(source, R.id.top_image_view, "field 'topImageView'", ImageView.class);
    target.topImageBackupContainer = Utils.findRequiredViewAsType(source, R.id.top_image_backup_container, "field 'topImageBackupContainer'", ViewGroup.class);
    target.topImageBackupText = Utils.findRequiredViewAsType(source, R.id.top_image_backup_text, "field 'topImageBackupText'", TextView.class);
    target.airDateTextContainer = Utils.findRequiredViewAsType(source, R.id.air_date_text_container, "field 'airDateTextContainer'", FrameLayout.class);
    target.airDateTextView = Utils.findRequiredViewAsType(source, R.id.air_date_text_view, "field 'airDateTextView'", TextView.class);
    target.toolbarWnycLogo = Utils.findRequiredViewAsType(source, R.id.toobar_wnyc_logo, "field 'toolbarWnycLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProgramActivity target = this.target;
    // A second unbind lands here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeRecyclerView = null;
    target.toolbar = null;
    target.backButton = null;
    target.gradient = null;
    target.toolbarTitle = null;
    target.toolbarWrapper = null;
    target.topImageView = null;
    target.topImageBackupContainer = null;
    target.topImageBackupText = null;
    target.airDateTextContainer = null;
    target.airDateTextView = null;
    target.toolbarWnycLogo = null;

    // The parent's unbind runs after this class's fields are cleared and clears its own fields the
    // same way.
    super.unbind();
  }
}
