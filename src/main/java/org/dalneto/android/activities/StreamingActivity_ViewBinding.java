/*
 * Binds the views of the streaming screen's layout into the activity's fields and attaches click
 * handlers that call the activity's methods, then clears all of it in unbind. The constructor runs
 * the base-class binding first, then looks up each view by id under the given root and assigns it
 * to the matching target field. Views that get click listeners are also kept in private fields so
 * unbind can detach those listeners. Unbind may be called only once per binding, and it releases
 * the base-class bindings last, the reverse of construction.
 */
package org.dalneto.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class StreamingActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept only so unbind can clear the activity's fields; a null value means the bindings are
   * already cleared.
   */
  private StreamingActivity target;

  /**
   * Each click view is held here, not only on the target, so unbind can remove its listener; the
   * sleep timer view exists only here, with no activity field.
   */
  private View playPauseClickView;

  private View donateClickView;

  private View saveClickView;

  private View shareClickView;

  private View skipBackwardClickView;

  private View skipForwardClickView;

  private View closeClickView;

  private View sleepTimerClickView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups fail.
   */
  @UiThread
  public StreamingActivity_ViewBinding(StreamingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreamingActivity_ViewBinding(final StreamingActivity target, View source) {
    // The base class binds its own fields first from the same root.
    super(target, source);

    this.target = target;

    // Reused for each view that needs both a field and a click handler.
    View view;
    // ButterKnife throws if no view with this id exists under source, and the quoted description
    // names the field in that error.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'rootView'", ViewGroup.class);
    target.wallpaperView = Utils.findRequiredViewAsType(source, R.id.wallpaper_image, "field 'wallpaperView'", ImageView.class);
    // No type is given, so this field receives a plain View with no cast check.
    target.bottomOverlay = Utils.findRequiredView(source, R.id.bottom_overlay, "field 'bottomOverlay'");
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", RelativeLayout.class);
    target.timerCountdown = Utils.findRequiredViewAsType(source, R.id.timer_countdown, "field 'timerCountdown'", TextView.class);
    target.programTitleTextView = Utils.findRequiredViewAsType(source, R.id.program_title_text, "field 'programTitleTextView'", TextView.class);
    target.episodeTitleTextView = Utils.findRequiredViewAsType(source, R.id.episode_title_text, "field 'episodeTitleTextView'", TextView.class);
    target.episodeDateTextView = Utils.findRequiredViewAsType(source, R.id.episode_date_text, "field 'episodeDateTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.streaming_progressbar, "field 'progressBar'", ProgressBar.class);
    // The view is found once as a plain View and then cast. The same object becomes the field
    // value, the stored click view and the listener host, so the error text names both the field
    // and the method.
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'playPauseView' and method 'playOrPauseStream'");
    target.playPauseView = Utils.castView(view, R.id.play_pause, "field 'playPauseView'", ImageView.class);
    playPauseClickView = view;
    // ButterKnife's debouncing listener ignores a click that arrives right after another bound
    // click, so a double tap calls playOrPauseStream once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOrPauseStream();
      }
    });
    target.progressBarTextStart = Utils.findRequiredViewAsType(source, R.id.progress_bar_text_start, "field 'progressBarTextStart'", TextView.class);
    target.progressBarTextEnd = Utils.findRequiredViewAsType(source, R.id.progress_bar_text_end, "field 'progressBarTextEnd'", TextView.class);
    target.programInfoContainer = Utils.findRequiredViewAsType(source, R.id.program_info_container, "field 'programInfoContainer'", LinearLayout.class);
    target.donationButtonLayout = Utils.findRequiredViewAsType(source, R.id.donate_button_layout, "field 'donationButtonLayout'", RelativeLayout.class);
    target.donationButtonPrompt = Utils.findRequiredViewAsType(source, R.id.donate_prompt, "field 'donationButtonPrompt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.donate_button, "field 'donationButtonIcon' and method 'onDonateButtonClicked'");
    target.donationButtonIcon = Utils.castView(view, R.id.donate_button, "field 'donationButtonIcon'", ImageView.class);
    donateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDonateButtonClicked();
      }
    });
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
    target.closeAnimView = Utils.findRequiredView(source, R.id.close_anim_diamond_view, "field 'closeAnimView'");
    target.timerAnimView = Utils.findRequiredView(source, R.id.timer_anim_diamond_view, "field 'timerAnimView'");
    view = Utils.findRequiredView(source, R.id.save_view, "field 'saveView' and method 'saveEpisode'");
    target.saveView = Utils.castView(view, R.id.save_view, "field 'saveView'", RelativeLayout.class);
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveEpisode();
      }
    });
    target.saveBackgroundIcon = Utils.findRequiredViewAsType(source, R.id.save_diamond_icon, "field 'saveBackgroundIcon'", ImageView.class);
    target.saveIcon = Utils.findRequiredViewAsType(source, R.id.save_icon, "field 'saveIcon'", ImageView.class);
    target.saveText = Utils.findRequiredViewAsType(source, R.id.save_text, "field 'saveText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_view, "field 'shareView' and method 'shareStreaming'");
    target.shareView = Utils.castView(view, R.id.share_view, "field 'shareView'", RelativeLayout.class);
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareStreaming();
      }
    });
    target.shareText = Utils.findRequiredViewAsType(source, R.id.share_text, "field 'shareText'", TextView.class);
    target.shareBackgroundIcon = Utils.findRequiredViewAsType(source, R.id.share_diamond_icon, "field 'shareBackgroundIcon'", ImageView.class);
    target.shareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'shareIcon'", ImageView.class);
    target.playerControl = Utils.findRequiredViewAsType(source, R.id.player_control, "field 'playerControl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.skip_backward, "field 'skipBackwardIcon' and method 'skipBackward'");
    target.skipBackwardIcon = Utils.castView(view, R.id.skip_backward, "field 'skipBackwardIcon'", ImageView.class);
    skipBackwardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipBackward();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_forward, "field 'skipForwardIcon' and method 'skipForward'");
    target.skipForwardIcon = Utils.castView(view, R.id.skip_forward, "field 'skipForwardIcon'", ImageView.class);
    skipForwardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipForward();
      }
    });
    target.streamingProgress = Utils.findRequiredViewAsType(source, R.id.streaming_animation, "field 'streamingProgress'", ProgressBar.class);
    target.buttonsBar = Utils.findRequiredViewAsType(source, R.id.buttons_bar, "field 'buttonsBar'", ViewGroup.class);
    // Like bottomOverlay, the close button is assigned uncast, so the activity's field holds a
    // plain View.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeActivity'");
    target.closeButton = view;
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeActivity();
      }
    });
    target.liveStreamIndicator = Utils.findRequiredViewAsType(source, R.id.live_stream_indicator, "field 'liveStreamIndicator'", ImageView.class);
    // The sleep timer button gets only a click binding; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.sleep_timer_button, "method 'goToSleepTimer'");
    sleepTimerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSleepTimer();
      }
    });
  }

  /**
   * Clears the activity's fields first, then detaches listeners, then lets the base class unbind.
   */
  @Override
  public void unbind() {
    StreamingActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call is rejected even if a later step here
    // throws.
    this.target = null;

    target.rootView = null;
    target.wallpaperView = null;
    target.bottomOverlay = null;
    target.topContainer = null;
    target.timerCountdown = null;
    target.programTitleTextView = null;
    target.episodeTitleTextView = null;
    target.episodeDateTextView = null;
    target.progressBar = null;
    target.playPauseView = null;
    target.progressBarTextStart = null;
    target.progressBarTextEnd = null;
    target.programInfoContainer = null;
    target.donationButtonLayout = null;
    target.donationButtonPrompt = null;
    target.donationButtonIcon = null;
    target.bottomContainer = null;
    target.closeAnimView = null;
    target.timerAnimView = null;
    target.saveView = null;
    target.saveBackgroundIcon = null;
    target.saveIcon = null;
    target.saveText = null;
    target.shareView = null;
    target.shareText = null;
    target.shareBackgroundIcon = null;
    target.shareIcon = null;
    target.playerControl = null;
    target.skipBackwardIcon = null;
    target.skipForwardIcon = null;
    target.streamingProgress = null;
    target.buttonsBar = null;
    target.closeButton = null;
    target.liveStreamIndicator = null;

    // The anonymous listeners capture the final target parameter, so removing them stops the views
    // from keeping the activity reachable after unbind.
    playPauseClickView.setOnClickListener(null);
    playPauseClickView = null;
    donateClickView.setOnClickListener(null);
    donateClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    skipBackwardClickView.setOnClickListener(null);
    skipBackwardClickView = null;
    skipForwardClickView.setOnClickListener(null);
    skipForwardClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
    sleepTimerClickView.setOnClickListener(null);
    sleepTimerClickView = null;

    // Called last, reversing the constructor, where the base binding ran first.
    super.unbind();
  }
}
