package org.dalneto.android.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class ConfirmationDialog_ViewBinding implements Unbinder {
  private ConfirmationDialog target;

  private View view7f090110;

  private View view7f090133;

  @UiThread
  public ConfirmationDialog_ViewBinding(final ConfirmationDialog target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.bodyView = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.negative_button, "field 'negativeActionButton' and method 'onNegativeAction'");
    target.negativeActionButton = Utils.castView(view, R.id.negative_button, "field 'negativeActionButton'", Button.class);
    view7f090110 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNegativeAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.positive_button, "method 'onPositiveAction'");
    view7f090133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.bodyView = null;
    target.negativeActionButton = null;

    view7f090110.setOnClickListener(null);
    view7f090110 = null;
    view7f090133.setOnClickListener(null);
    view7f090133 = null;
  }
}
