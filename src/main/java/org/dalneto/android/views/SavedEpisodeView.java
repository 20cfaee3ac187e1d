/*
 * Renders one saved-episode row: configureViews fills the inflated layout's text, playing or
 * listened indicators and download button from an Episode plus the player state. Taps on the row
 * and on the more-info text go to a ClickListener, while the download button starts a download or
 * posts a delete request on the application bus. init wires the clicks and an enlarged touch area
 * for the button, and those handlers read the episode and listener fields when tapped, so
 * configureViews and setClickListener must run before the row can be used. isAnimating persists
 * across configureViews calls so the download animation is started once and cleared only when the
 * status leaves IN_PROGRESS.
 */
package org.dalneto.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsLogger;
import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.application.FontPath;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.DeleteEpisodeRequestEvent;
import org.dalneto.android.events.EpisodeDownloadProgressEvent;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.DualLayerTouchDelegate;
import org.dalneto.android.utils.WnycUtils;

public class SavedEpisodeView extends FrameLayout {

  /**
   * Both callbacks receive the Episode most recently passed to configureViews.
   */
  public interface ClickListener {
    void onEpisodeClicked(final Episode episode);

    void onMoreInfoClicked(Episode episode);
  }

  /**
   * Pixels added past this view's bottom and right positions when the download button's touch area
   * is built.
   */
  private static final int DOWNLOAD_BUTTON_HIT_PADDING = 50;

  @BindView(R.id.saved_episode_radio_text_view)
  public TextView savedEpisodeRadioTextView;

  @BindView(R.id.saved_episode_date_text_view)
  public TextView savedEpisodeDateTextView;

  @BindView(R.id.saved_episode_title_text_view)
  public TextView savedEpisodeTitleTextView;

  @BindView(R.id.length_text_view)
  public TextView savedEpisodeLengthTextView;

  @BindView(R.id.recent_listened_text_view)
  public TextView savedEpisodeLastListenedTextView;

  @BindView(R.id.saved_episode_more_info_text_view)
  public TextView moreInfoTextView;

  @BindView(R.id.saved_episode_download_status)
  public ImageButton savedEpisodeDownloadStatus;

  @BindView(R.id.recent_listened_vertical_view)
  public View recentListenedVerticalView;

  @BindView(R.id.episode_listen_indicator)
  public View episodeListenedIndicator;

  @BindView(R.id.download_status_text)
  public TextView downloadProgress;

  @BindView(R.id.equalizer_view_indicator)
  public WnycEqualizerView equalizerIndicator;

  /**
   * Set by configureViews and read by every click handler at tap time, so it stays null until the
   * row is first configured.
   */
  private Episode episode;
  private ClickListener listener;

  private Context context;

  protected AnalyticsLogger analyticsLogger;

  private Animation downloadProgressAnimation;
  /**
   * True while downloadProgressAnimation runs on the download button, so repeated configureViews
   * calls with IN_PROGRESS don't restart it from the beginning.
   */
  private boolean isAnimating;

  public SavedEpisodeView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    this.analyticsLogger = AnalyticsManager.getLogger();
    this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

    downloadProgressAnimation =
        AnimationUtils.loadAnimation(getContext(), R.anim.download_progress);

    // Inflating with attachToRoot true makes the row layout a child of this FrameLayout;
    // ButterKnife.bind must come after it so the @BindView fields find their views.
    LayoutInflater.from(context).inflate(R.layout.row_item_saved_episodes, this, true);
    ButterKnife.bind(this, this);
    // The lambda reads listener and episode when the tap happens, so later setClickListener or
    // configureViews calls take effect without rebinding.
    setOnClickListener(view -> listener.onEpisodeClicked(episode));
    configureDownloadTouchDelegate();
  }

  @OnClick(R.id.saved_episode_more_info_text_view)
  void onMoreInfoClicked() {
    listener.onMoreInfoClicked(episode);
  }

  @OnClick(R.id.saved_episode_download_status)
  void onDownloadStatusClicked() {
    // REMOTE_ONLY and FAILED both start a download and immediately announce PENDING on the bus;
    // LOCAL asks for deletion; PENDING and IN_PROGRESS fall to default and do nothing, and
    // configureDownloadStatusViews also disables the button in those states.
    switch (episode.getDownloadStatus()) {
      case REMOTE_ONLY:
      case FAILED:
        analyticsLogger.logDownloadStoryClicked(episode);
        episode.downloadToLocalStorage(context);
        WnycApplication.BUS.post(
            new EpisodeDownloadProgressEvent(episode.getId(), DownloadStatus.PENDING));
        break;
      case LOCAL:
        analyticsLogger.logDeleteStory(episode);
        showDeleteSavedContentDialog();
        break;
      default:
    }
  }

  /**
   * Widens the area that routes touches to the download button, passing them through
   * DualLayerTouchDelegate on this view.
   */
  private void configureDownloadTouchDelegate() {
    final View parent = (View) savedEpisodeDownloadStatus.getParent();
    final View grandParent = (View) parent.getParent();

    post(new Runnable() {
      public void run() {
        // Posted so that layout has run before we call getHitRect()
        final Rect delegateAreaRect = new Rect();
        savedEpisodeDownloadStatus.getHitRect(delegateAreaRect);

        // getHitRect is relative to the button's parent, so the parent's and grandparent's offsets
        // are added; for example a hit-rect top of 10 inside a parent at 20 and a grandparent at 0
        // gives 30.
        delegateAreaRect.top += parent.getTop() + grandParent.getTop();
        delegateAreaRect.left += parent.getLeft() + grandParent.getLeft();
        // The area keeps the button's top-left corner but stretches to this view's bottom and
        // right positions plus 50 px, giving a large target toward the lower-right.
        delegateAreaRect.bottom = getBottom() + DOWNLOAD_BUTTON_HIT_PADDING;
        delegateAreaRect.right = getRight() + DOWNLOAD_BUTTON_HIT_PADDING;

        final TouchDelegate touchDelegate =
            new DualLayerTouchDelegate(delegateAreaRect, savedEpisodeDownloadStatus);
        setTouchDelegate(touchDelegate);
      }
    });
  }

  /**
   * Called each time the row is shown; every visibility is set in both branches so a view
   * configured earlier for another state is fully overwritten.
   */
  public void configureViews(Episode episode, Episode playingEpisode, boolean isPlaying,
      boolean isPlayerAlive, boolean isServiceDisconnected) {
    this.episode = episode;
    // Set duration
    String minutes =
        WnycUtils.formatDigitString(episode.getEpisodeAttributes().getDuration() / 60);
    String seconds =
        WnycUtils.formatDigitString(episode.getEpisodeAttributes().getDuration() % 60);
    // The length text is hidden only when both formatted parts equal "00".
    if (minutes.equals("00") && seconds.equals("00")) {
      savedEpisodeLengthTextView.setVisibility(GONE);
    } else {
      savedEpisodeLengthTextView.setVisibility(VISIBLE);
      savedEpisodeLengthTextView.setText(
          getResources().getString(R.string.formatted_time, minutes, seconds));
    }
    // if playing indicator should be shown for this view
    if (isPlayerAlive && !isServiceDisconnected && (playingEpisode != null && playingEpisode
        .getId()
        .equals(episode.getId()))) {
      equalizerIndicator.setVisibility(VISIBLE);
      recentListenedVerticalView.setVisibility(VISIBLE);
      savedEpisodeLastListenedTextView.setVisibility(VISIBLE);
      savedEpisodeLastListenedTextView.setText(R.string.now_playing);
      episodeListenedIndicator.setVisibility(GONE);
      FontPath.setFontBold(context, savedEpisodeTitleTextView);
      // A paused current episode keeps its equalizer visible but with the bars stopped.
      if (isPlaying) {
        equalizerIndicator.animateBars();
      } else {
        equalizerIndicator.stopBars();
      }
    } else {
      // Bars are stopped before hiding so a view last configured as now playing stops animating.
      equalizerIndicator.stopBars();
      FontPath.setFontRegular(context, savedEpisodeTitleTextView);
      equalizerIndicator.setVisibility(GONE);
      // A lastListenMillis of 0 counts as never listened, which shows the program-tinted indicator
      // instead of the days-ago text.
      if (episode.getLastListenMillis() != 0) {
        recentListenedVerticalView.setVisibility(VISIBLE);
        savedEpisodeLastListenedTextView.setText(
            DateUtils.getDaysAgoListenEpisode(context, episode.getLastListenMillis()));
        savedEpisodeLastListenedTextView.setVisibility(VISIBLE);
        episodeListenedIndicator.setVisibility(GONE);
      } else {
        recentListenedVerticalView.setVisibility(GONE);
        savedEpisodeLastListenedTextView.setVisibility(GONE);
        episodeListenedIndicator.setVisibility(VISIBLE);
        WnycUtils.tintBackgroundColor(episodeListenedIndicator, WnycUtils.getColorWithAlpha(
            episode.getProgram().getAppTheme().getTintColor()));
      }
    }
    configureDownloadStatusViews();
    // Program title, date and episode title pass through checkIfSetTextIsNull, so a null value
    // becomes empty text and any HTML is rendered.
    checkIfSetTextIsNull(savedEpisodeRadioTextView, episode.getProgramTitle().toUpperCase());
    savedEpisodeRadioTextView.setTextColor(
        WnycUtils.getColorWithAlpha(episode.getProgram().getAppTheme().getTintColor()));
    // The news date is parsed with the ISO-style pattern and shown as month and day, such as "Mar
    // 4".
    checkIfSetTextIsNull(savedEpisodeDateTextView, DateUtils.formatDateString(episode.getEpisodeAttributes()
        .getNewsDate(), "yyyy-MM-dd'T'HH:mm:ss", "MMM d"));
    checkIfSetTextIsNull(savedEpisodeTitleTextView, episode.getEpisodeAttributes()
        .getTitle());
  }

  /**
   * Maps the download status to icon, enabled state and caption; the caption stays empty except
   * for FAILED and IN_PROGRESS, and any status not listed, REMOTE_ONLY included, gets the plain
   * download icon.
   */
  private void configureDownloadStatusViews() {
    String downloadProgressText = "";
    boolean isEnabled = true;
    int downloadIconResId = 0;

    switch (episode.getDownloadStatus()) {
      case FAILED:
        downloadProgressText = context.getString(R.string.download_failed);
        downloadIconResId = R.drawable.btn_download_error;
        break;
      case LOCAL:
        downloadIconResId = R.drawable.btn_downloaded;
        break;
      case PENDING:
        downloadIconResId = R.drawable.btn_waiting_to_download;
        isEnabled = false;
        break;
      case IN_PROGRESS:
        downloadProgressText =
            context.getString(R.string.download_progress, episode.getDownloadProgress());
        downloadIconResId = R.drawable.btn_episodecell_saving;
        isEnabled = false;
        break;
      default:
        downloadIconResId = R.drawable.btn_download;
        break;
    }

    savedEpisodeDownloadStatus.setEnabled(isEnabled);
    savedEpisodeDownloadStatus.setImageResource(downloadIconResId);
    animateDownloadStatus();
    downloadProgress.setText(downloadProgressText);
  }

  /**
   * Acts only on changes: the animation starts when the status becomes IN_PROGRESS and is cleared
   * once when it becomes anything else.
   */
  private void animateDownloadStatus() {
    if (episode.getDownloadStatus() == DownloadStatus.IN_PROGRESS) {
      if (!isAnimating) {
        isAnimating = true;
        savedEpisodeDownloadStatus.startAnimation(downloadProgressAnimation);
      }
    } else {
      if (isAnimating) {
        isAnimating = false;
        savedEpisodeDownloadStatus.clearAnimation();
      }
    }
  }

  /**
   * Null text becomes an empty string, then Html.fromHtml turns markup and entities in the string
   * into styled text.
   */
  private void checkIfSetTextIsNull(TextView textView, String text) {
    if (text == null) {
      text = "";
    }
    textView.setText(Html.fromHtml(text));
  }

  /**
   * Nothing is deleted here; a DeleteEpisodeRequestEvent for this episode is posted on the bus for
   * its subscriber to handle.
   */
  private void showDeleteSavedContentDialog() {
    WnycApplication.BUS.post(new DeleteEpisodeRequestEvent(episode));
  }

  public Episode getEpisode() {
    return episode;
  }

  public void setClickListener(ClickListener listener) {
    this.listener = listener;
  }
}
