/*
 * Fills the six view fields of an EpisodesAdapter.TriangleTopViewHolder from the given root and
 * clears them again on unbind. Lookup is by id with a type check, so the layout must contain each
 * id with a view of the declared class. The bound views include a server-unreachable warning, a
 * refresh button and a progress bar, but no click handling is attached here.
 */
package org.dalneto.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class EpisodesAdapter$TriangleTopViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.TriangleTopViewHolder target;

  @UiThread
  public EpisodesAdapter$TriangleTopViewHolder_ViewBinding(
      EpisodesAdapter.TriangleTopViewHolder target, View source) {
    this.target = target;

    // Each call throws if its id is absent under source or the view is not of the requested class.
    // Binding then stops partway, with the earlier fields already set.
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", RelativeLayout.class);
    target.triangleTopView = Utils.findRequiredViewAsType(source, R.id.triangle_top_view, "field 'triangleTopView'", LinearLayout.class);
    target.couldNotReachServer = Utils.findRequiredViewAsType(source, R.id.could_not_reach_server_warning, "field 'couldNotReachServer'", RelativeLayout.class);
    target.refreshEpisodesButton = Utils.findRequiredViewAsType(source, R.id.refresh_episodes_button, "field 'refreshEpisodesButton'", ImageView.class);
    target.episodesTitle = Utils.findRequiredViewAsType(source, R.id.episode_view, "field 'episodesTitle'", TextView.class);
    target.defaultAnimation = Utils.findRequiredViewAsType(source, R.id.four_squares_animation, "field 'defaultAnimation'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesAdapter.TriangleTopViewHolder target = this.target;
    // Only the first unbind succeeds; later calls throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomView = null;
    target.triangleTopView = null;
    target.couldNotReachServer = null;
    target.refreshEpisodesButton = null;
    target.episodesTitle = null;
    target.defaultAnimation = null;
  }
}
