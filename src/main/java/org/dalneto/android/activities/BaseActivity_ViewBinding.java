/*
 * Root of the binding chain. It binds the activity's no-internet snackbar container and implements
 * Unbinder. Its unbind clears that field and throws on any later call.
 */
package org.dalneto.android.activities;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.noInternetSnackbar = Utils.findRequiredViewAsType(source, R.id.no_internet_snackbar, "field 'noInternetSnackbar'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noInternetSnackbar = null;
  }
}
