/*
 * Connects the six views of a stream row to the fields of a stream holder by id, and keeps a
 * reference to the holder so unbind can clear exactly those fields. Each lookup fails when the id
 * is absent or the view is not of the given class, and the quoted field name is part of that
 * failure message. The fields become usable once the constructor returns and stay set until unbind
 * is called.
 */
package org.dalneto.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class StreamsAdapter$StreamViewHolder_ViewBinding implements Unbinder {
  private StreamsAdapter.StreamViewHolder target;

  @UiThread
  public StreamsAdapter$StreamViewHolder_ViewBinding(StreamsAdapter.StreamViewHolder target,
      View source) {
    this.target = target;

    target.episodeTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'episodeTitle'", TextView.class);
    target.liveUntilText = Utils.findRequiredViewAsType(source, R.id.live_until_text, "field 'liveUntilText'", TextView.class);
    // The id here is named differently from the field, and the view must be an ImageView.
    target.playButton = Utils.findRequiredViewAsType(source, R.id.play_btn_image_view, "field 'playButton'", ImageView.class);
    target.streamTitle = Utils.findRequiredViewAsType(source, R.id.stream_title, "field 'streamTitle'", TextView.class);
    target.scheduleText = Utils.findRequiredViewAsType(source, R.id.schedule, "field 'scheduleText'", TextView.class);
    // Unlike the other fields this one is typed as a RelativeLayout, so the layout's background
    // view must be that class.
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamsAdapter.StreamViewHolder target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeTitle = null;
    target.liveUntilText = null;
    target.playButton = null;
    target.streamTitle = null;
    target.scheduleText = null;
    target.background = null;
  }
}
