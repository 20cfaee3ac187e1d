/*
 * Wires a WnycDiamondAnimationView to four ImageView diamonds (top, middle left, middle right,
 * bottom), looked up by id in a source view, and clears them on unbind, which succeeds only once
 * per binding.
 */
package org.dalneto.android.views;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class WnycDiamondAnimationView_ViewBinding implements Unbinder {
  private WnycDiamondAnimationView target;

  @UiThread
  public WnycDiamondAnimationView_ViewBinding(WnycDiamondAnimationView target) {
    // The view serves as its own search root.
    this(target, target);
  }

  @UiThread
  public WnycDiamondAnimationView_ViewBinding(WnycDiamondAnimationView target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or not an ImageView, naming the field in the
    // message.
    target.topDiamond = Utils.findRequiredViewAsType(source, R.id.top_diamond_shape, "field 'topDiamond'", ImageView.class);
    target.middleLeftDiamond = Utils.findRequiredViewAsType(source, R.id.middle_left_diamond_shape, "field 'middleLeftDiamond'", ImageView.class);
    target.middleRightDiamond = Utils.findRequiredViewAsType(source, R.id.middle_right_diamond_shape, "field 'middleRightDiamond'", ImageView.class);
    target.bottomDiamond = Utils.findRequiredViewAsType(source, R.id.bottom_diamond_shape, "field 'bottomDiamond'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WnycDiamondAnimationView target = this.target;
    // The target is nulled before the fields, so any repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topDiamond = null;
    target.middleLeftDiamond = null;
    target.middleRightDiamond = null;
    target.bottomDiamond = null;
  }
}
