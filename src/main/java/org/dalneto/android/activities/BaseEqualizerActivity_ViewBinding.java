/*
 * Butterknife binding for the equalizer base, run after the base binding. It finds the equalizer
 * view, stores it in the activity cast to WnycEqualizerView, and wires it to
 * openStreamingActivity. It also wires the back button to goBack. Both views are kept so unbind
 * can detach their listeners.
 */
package org.dalneto.android.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;
import org.dalneto.android.views.WnycEqualizerView;

public class BaseEqualizerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BaseEqualizerActivity target;

  /**
   * These are kept only so unbind can remove the listeners, because the activity has no back
   * button field.
   */
  private View equalizerClickView;

  private View backButtonClickView;

  @UiThread
  public BaseEqualizerActivity_ViewBinding(BaseEqualizerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseEqualizerActivity_ViewBinding(final BaseEqualizerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.equalizer_view, "field 'equalizerView' and method 'openStreamingActivity'");
    target.equalizerView = Utils.castView(view, R.id.equalizer_view, "field 'equalizerView'", WnycEqualizerView.class);
    equalizerClickView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open the
    // streaming screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openStreamingActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'goBack'");
    backButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    BaseEqualizerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.equalizerView = null;

    // Detaching the listeners stops these views from calling into the released activity.
    equalizerClickView.setOnClickListener(null);
    equalizerClickView = null;
    backButtonClickView.setOnClickListener(null);
    backButtonClickView = null;

    super.unbind();
  }
}
