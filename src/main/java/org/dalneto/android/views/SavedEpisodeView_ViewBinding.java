/*
 * Binds a SavedEpisodeView's fields to child views found by resource id, and attaches debounced
 * click listeners that send taps on the more-info text and the download-status button to the
 * view's handler methods. The constructor must run after the layout is inflated. Each lookup
 * throws an exception naming the field if the id is missing or the view has the wrong type. unbind
 * reverses this by nulling the fields and detaching both listeners, and a second call throws.
 */
package org.dalneto.android.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class SavedEpisodeView_ViewBinding implements Unbinder {

  private SavedEpisodeView target;

  private View moreInfoClickView;
  private View downloadStatusClickView;

  @UiThread
  public SavedEpisodeView_ViewBinding(SavedEpisodeView target) {
    // With one argument, lookups search inside the target itself, so the target must already
    // contain its inflated children.
    this(target, target);
  }

  @UiThread
  public SavedEpisodeView_ViewBinding(SavedEpisodeView target, View view) {
    this.target = target;

    target.savedEpisodeRadioTextView =
        Utils.findRequiredViewAsType(view, R.id.saved_episode_radio_text_view,
            "field 'savedEpisodeRadioTextView'", TextView.class);
    target.savedEpisodeDateTextView =
        Utils.findRequiredViewAsType(view, R.id.saved_episode_date_text_view,
            "field 'savedEpisodeDateTextView'", TextView.class);
    target.savedEpisodeTitleTextView =
        Utils.findRequiredViewAsType(view, R.id.saved_episode_title_text_view,
            "field 'savedEpisodeTitleTextView'", TextView.class);
    target.savedEpisodeLengthTextView =
        Utils.findRequiredViewAsType(view, R.id.length_text_view, "field 'savedEpisodeLengthTextView'",
            TextView.class);
    target.savedEpisodeLastListenedTextView =
        Utils.findRequiredViewAsType(view, R.id.recent_listened_text_view,
            "field 'savedEpisodeLastListenedTextView'", TextView.class);
    // The view is found first and cast afterwards, rather than with one typed lookup, so the
    // untyped View stays in hand to take a listener and be kept for unbind.
    View view2 =
        Utils.findRequiredView(view, R.id.saved_episode_more_info_text_view, "field 'moreInfoTextView' and method 'onMoreInfoClicked'");
    target.moreInfoTextView =
        Utils.castView(view2, R.id.saved_episode_more_info_text_view, "field 'moreInfoTextView'", TextView.class);
    // Kept here because unbind clears the target's field before it removes the listener.
    moreInfoClickView = view2;
    // The debouncing listener filters out rapid repeat clicks before doClick runs, so a double tap
    // does not open more info twice.
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreInfoClicked();
      }
    });
    final View view3 =
        Utils.findRequiredView(view, R.id.saved_episode_download_status, "field 'savedEpisodeDownloadStatus' and method 'onDownloadStatusClicked'");
    target.savedEpisodeDownloadStatus =
        Utils.castView(view3, R.id.saved_episode_download_status, "field 'savedEpisodeDownloadStatus'",
            ImageButton.class);
    downloadStatusClickView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadStatusClicked();
      }
    });
    // These two fields are plain Views, so no type cast is applied.
    target.recentListenedVerticalView =
        Utils.findRequiredView(view, R.id.recent_listened_vertical_view, "field 'recentListenedVerticalView'");
    target.episodeListenedIndicator =
        Utils.findRequiredView(view, R.id.episode_listen_indicator, "field 'episodeListenedIndicator'");
    target.downloadProgress =
        Utils.findRequiredViewAsType(view, R.id.download_status_text, "field 'downloadProgress'",
            TextView.class);
    target.equalizerIndicator =
        Utils.findRequiredViewAsType(view, R.id.equalizer_view_indicator, "field 'equalizerIndicator'",
            WnycEqualizerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedEpisodeView target = this.target;
    // A null target means unbind already ran, so a second call fails here rather than later on the
    // cleared click views.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled before the fields are cleared, so a repeated call always reaches the check above.
    this.target = null;

    target.savedEpisodeRadioTextView = null;
    target.savedEpisodeDateTextView = null;
    target.savedEpisodeTitleTextView = null;
    target.savedEpisodeLengthTextView = null;
    target.savedEpisodeLastListenedTextView = null;
    target.moreInfoTextView = null;
    target.savedEpisodeDownloadStatus = null;
    target.recentListenedVerticalView = null;
    target.episodeListenedIndicator = null;
    target.downloadProgress = null;
    target.equalizerIndicator = null;

    // Removing the listeners drops the anonymous classes, which hold references to target.
    moreInfoClickView.setOnClickListener(null);
    moreInfoClickView = null;
    downloadStatusClickView.setOnClickListener(null);
    downloadStatusClickView = null;
  }
}
