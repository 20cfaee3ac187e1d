/*
 * Butterknife binding for the about screen. The superclass constructor first binds the equalizer
 * and base views. This constructor then looks up each annotated view by ID in the given root,
 * which is the window's decor view by default, and stores it in the activity's fields. unbind
 * clears this class's fields before passing the call up the chain, and it can succeed only once.
 */
package org.dalneto.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import org.dalneto.android.R;

public class AboutWnycActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  private AboutWnycActivity target;

  @UiThread
  public AboutWnycActivity_ViewBinding(AboutWnycActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutWnycActivity_ViewBinding(AboutWnycActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has another type, and the
    // quoted string names the field in that error.
    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_number, "field 'versionName'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.homeSettingButton = Utils.findRequiredView(source, R.id.home_image_view, "field 'homeSettingButton'");
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarWnycLogo = Utils.findRequiredViewAsType(source, R.id.toobar_wnyc_logo, "field 'toolbarWnycLogo'", ImageView.class);
    target.wnycDescription = Utils.findRequiredViewAsType(source, R.id.wnyc_description, "field 'wnycDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutWnycActivity target = this.target;
    // A second unbind fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionName = null;
    target.toolbar = null;
    target.homeSettingButton = null;
    target.toolbarTitle = null;
    target.toolbarWnycLogo = null;
    target.wnycDescription = null;

    // Parent bindings are released last, which is the reverse of the constructor's order.
    super.unbind();
  }
}
