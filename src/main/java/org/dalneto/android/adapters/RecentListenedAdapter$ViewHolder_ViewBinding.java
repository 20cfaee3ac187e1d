/*
 * Assigns the episode image and the new-episode indicator of a recently listened item to a
 * RecentListenedAdapter.ViewHolder, and clears them on unbind.
 */
package org.dalneto.android.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class RecentListenedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecentListenedAdapter.ViewHolder target;

  @UiThread
  public RecentListenedAdapter$ViewHolder_ViewBinding(RecentListenedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.episodeImageView = Utils.findRequiredViewAsType(source, R.id.episode_image_view, "field 'episodeImageView'", ImageView.class);
    // Both lookups throw if the id is missing under source or the view is not an ImageView.
    target.newEpisodeIndicator = Utils.findRequiredViewAsType(source, R.id.recent_program_new_episode_indicator, "field 'newEpisodeIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentListenedAdapter.ViewHolder target = this.target;
    // Unbind is one-shot; a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeImageView = null;
    target.newEpisodeIndicator = null;
  }
}
