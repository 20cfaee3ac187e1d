/*
 * Wires HomeActivity's views after the superclass binding. It sets toolbarBottomRule and attaches
 * a debounced click listener on the home image that calls openMenu. The one-argument constructor
 * binds against the window's decor view. unbind releases in reverse order: it nulls the field,
 * drops the listener, then calls super.unbind.
 */
package org.dalneto.android.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class HomeActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  private HomeActivity target;

  private View homeImageViewClickView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.toolbarBottomRule = Utils.findRequiredView(source, R.id.toolbar_bottom_rule, "field 'toolbarBottomRule'");
    view = Utils.findRequiredView(source, R.id.home_image_view, "method 'openMenu'");
    homeImageViewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMenu();
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBottomRule = null;

    homeImageViewClickView.setOnClickListener(null);
    homeImageViewClickView = null;

    super.unbind();
  }
}
