/*
 * Looks up the description text and the program card layout under the given root view and assigns
 * them to an EpisodesAdapter.ProgramInfoCardViewHolder. Unbind nulls those fields. No listeners
 * are attached, so unbinding only clears references, and it may run once per binding object.
 */
package org.dalneto.android.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class EpisodesAdapter$ProgramInfoCardViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.ProgramInfoCardViewHolder target;

  @UiThread
  public EpisodesAdapter$ProgramInfoCardViewHolder_ViewBinding(
      EpisodesAdapter.ProgramInfoCardViewHolder target, View source) {
    this.target = target;

    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    target.programCardView = Utils.findRequiredViewAsType(source, R.id.program_card_view, "field 'programCardView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesAdapter.ProgramInfoCardViewHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptionTextView = null;
    target.programCardView = null;
  }
}
