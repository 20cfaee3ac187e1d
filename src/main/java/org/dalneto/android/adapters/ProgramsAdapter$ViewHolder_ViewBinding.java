/*
 * Binds six views of a program list row to a ProgramsAdapter.ViewHolder, including a
 * PublisherAdView ad slot from Google Mobile Ads, and nulls them on unbind. Lookups are by id
 * under source with type checks. No listeners are set, so unbind only drops references.
 */
package org.dalneto.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.dalneto.android.R;

public class ProgramsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramsAdapter.ViewHolder target;

  @UiThread
  public ProgramsAdapter$ViewHolder_ViewBinding(ProgramsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.programAdView = Utils.findRequiredViewAsType(source, R.id.program_ad_view, "field 'programAdView'", PublisherAdView.class);
    target.programImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'programImageView'", ImageView.class);
    target.programNameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'programNameTextView'", TextView.class);
    // Typed as ViewGroup, so any container class used in the layout passes the cast.
    target.programView = Utils.findRequiredViewAsType(source, R.id.program_view, "field 'programView'", ViewGroup.class);
    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.label_text_view, "field 'labelTextView'", TextView.class);
    target.newEpisodeIndicator = Utils.findRequiredViewAsType(source, R.id.program_new_episode_indicator, "field 'newEpisodeIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramsAdapter.ViewHolder target = this.target;
    // Throws on a second call; the target reference is cleared before the fields, so this binding
    // cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programAdView = null;
    target.programImageView = null;
    target.programNameTextView = null;
    target.programView = null;
    target.labelTextView = null;
    target.newEpisodeIndicator = null;
  }
}
