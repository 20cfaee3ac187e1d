/*
 * A full-screen player that shows either an on-demand episode or a live stream and keeps its views
 * in step with the audio player. It reads the program, episode and live stream from its launch
 * intent and, unless asked to keep state, starts AudioPlayerService. After that it redraws itself
 * from Otto bus events: playback status, listening progress, program and stream updates, the sleep
 * timer and errors. User actions go back out as bus events: play/pause, skips, and seeking by
 * dragging the progress bar. The isOnDemandProgram flag is the mode switch that most methods read
 * to pick layouts, progress display and analytics labels. On Lollipop and later, the screen opens
 * and closes with a circular reveal centred on the close button.
 */
package org.dalneto.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import org.dalneto.android.DeleteEpisodeDelegate;
import org.dalneto.android.NetworkConnectionManager;
import org.dalneto.android.NetworkConnectionManagerImpl;
import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.animations.ExpandAnimation;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.AppTheme;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.LiveStreamInformation;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.services.AudioPlayerService;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycAnimationUtils;
import org.dalneto.android.utils.WnycUtils;
import org.dalneto.android.views.ConfirmationDialog;

/**
 * Implements DeleteEpisodeDelegate.Callback so that deleting a downloaded episode refreshes the
 * save button. Implements AnalyticsScreen to give this screen its analytics names.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class StreamingActivity extends BaseActivity implements DeleteEpisodeDelegate.Callback, AnalyticsScreen {

    // Animation Constants
    private static final int REVEAL_ANIMATION_DURATION = 500;

    // Root layout that the circular reveal clips. It is also the origin that
    // getTopRelativeToRootView measures offsets from.
    @BindView(R.id.root) ViewGroup rootView;

    @BindView(R.id.play_pause) ImageView playPauseView;
    @BindView(R.id.skip_backward) ImageView skipBackwardIcon;
    @BindView(R.id.skip_forward) ImageView skipForwardIcon;
    @BindView(R.id.streaming_animation) ProgressBar streamingProgress;
    @BindView(R.id.live_stream_indicator) ImageView liveStreamIndicator;

    @BindView(R.id.top_container) RelativeLayout topContainer;
    @BindView(R.id.program_title_text) TextView programTitleTextView;
    @BindView(R.id.episode_title_text) TextView episodeTitleTextView;
    // Seek bar for the current audio. Its primary progress is the percent played and its secondary
    // progress is the percent buffered. The touch listener set in onCreate turns drags on it into
    // seek events.
    @BindView(R.id.streaming_progressbar) ProgressBar progressBar;
    @BindView(R.id.episode_date_text) TextView episodeDateTextView;
    @BindView(R.id.progress_bar_text_start) TextView progressBarTextStart;
    @BindView(R.id.progress_bar_text_end) TextView progressBarTextEnd;

    @BindView(R.id.wallpaper_image) ImageView wallpaperView;
    @BindView(R.id.bottom_overlay) View bottomOverlay;
    @BindView(R.id.bottom_container) LinearLayout bottomContainer;

    @BindView(R.id.donate_button_layout) RelativeLayout donationButtonLayout;
    @BindView(R.id.donate_button) ImageView donationButtonIcon;
    @BindView(R.id.donate_prompt) TextView donationButtonPrompt;

    @BindView(R.id.buttons_bar) ViewGroup buttonsBar;
    @BindView(R.id.program_info_container) LinearLayout programInfoContainer;
    @BindView(R.id.save_icon) ImageView saveIcon;
    @BindView(R.id.save_text) TextView saveText;
    @BindView(R.id.save_diamond_icon) ImageView saveBackgroundIcon;
    @BindView(R.id.share_icon) ImageView shareIcon;
    @BindView(R.id.share_text) TextView shareText;
    @BindView(R.id.share_diamond_icon) ImageView shareBackgroundIcon;
    // Shows the sleep timer's remaining time while a timer runs. Tapping it opens
    // SleepTimerActivity.
    @BindView(R.id.timer_countdown) TextView timerCountdown;
    @BindView(R.id.player_control) RelativeLayout playerControl;

    @BindView(R.id.save_view) RelativeLayout saveView;
    @BindView(R.id.share_view) RelativeLayout shareView;
    @BindView(R.id.close_button) View closeButton;
    // Filled with the theme background colour in applyAppTheme. timerAnimView is also the view
    // passed to the diamond open and close animations for the sleep timer.
    @BindView(R.id.close_anim_diamond_view) View closeAnimView;
    @BindView(R.id.timer_anim_diamond_view) View timerAnimView;

    // Fragment tag used to find an error dialog that is already showing, so a second
    // StreamingErrorEvent does not stack another dialog.
    private static final String STREAMING_ERROR_FRAGMENT_TAG = "streamingErrorDialog";

    private DeleteEpisodeDelegate deleteEpisodeDelegate;

    private Program program;
    private Episode episode;
    private LiveStream liveStream;
    // Last playback position taken from an UpdateListeningProgressEvent.
    private long currentPositionMillis;

    // True when the play icon is showing, that is, when audio is neither playing nor recovering.
    // playOrPauseStream reads it to choose between the resume, pause and stop analytics events.
    private boolean playButtonDisplayed;
    // Set once a streaming error arrives. It stops onServiceDisconnected from closing the screen,
    // so the error dialog stays visible.
    private boolean streamingErrorOccurred;
    // Set when this activity has just started the player service itself. The next
    // PlaybackStatusEvent is then dropped once, and the flag clears.
    private boolean ignorePlaybackStatusEvent;

    // Vertical offsets from the top of rootView. They are measured once, after the first layout
    // pass, by initRootLayoutListener.
    private int donateIconTop;
    private int donationDialogVerticalCenter;

    // Used to tell "not connected" apart from "loading" when the player is not alive.
    private NetworkConnectionManager networkConnectionManager = new NetworkConnectionManagerImpl();

    // These timestamps are static, so the 1.5 second throttle in handleAnimationTiming is shared
    // across every instance of this activity. Both start at class-load time, so a touch within 1.5
    // seconds of loading the class does not animate.
    private static long timeDown = DateUtils.currentTimeMillis();
    private static long timeUp = DateUtils.currentTimeMillis();

    // Height of the progress bar before any scrub animation. -1 means not yet measured. It is
    // captured on the first touch and used as the base for the expand and shrink heights.
    private int originalHeight = -1;

    // Mode switch: true for an on-demand episode, false for a live stream. The playback status and
    // program events can change it after launch.
    private boolean isOnDemandProgram = false;

    // animationHasCompleted is false while an expand or shrink is running.
    // waitingOnAnimationComplete records that a touch arrived during that time, so the opposite
    // animation starts as soon as the current one finishes.
    private boolean animationHasCompleted = true;
    private boolean waitingOnAnimationComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the default window transition so the circular reveal is the only entry
        // animation.
        overridePendingTransition(0, 0);

        // Registered before the first layout pass so the donation offsets get measured as soon as
        // real positions exist.
        initRootLayoutListener();

        deleteEpisodeDelegate = new DeleteEpisodeDelegate(this, this);

        final Intent intent = getIntent();
        program = intent.getParcelableExtra("program");
        episode = intent.getParcelableExtra("episode");
        // The "liveStreamUrl" extra holds a LiveStream parcelable, and startPlayerService passes
        // it on under the same key.
        liveStream = intent.getParcelableExtra("liveStreamUrl");
        isOnDemandProgram = intent.getBooleanExtra("isOnDemandProgram", false);
        boolean keepState = intent.getBooleanExtra("keepState", false);
        // An intent that carries only an episode still gets a program, taken from that episode.
        if (program == null && episode != null) {
            program = episode.getProgram();
        }
        // Without keepState the activity starts playback itself. It also sets
        // ignorePlaybackStatusEvent, so the first status event after the start is dropped.
        if (!keepState) {
            ignorePlaybackStatusEvent = true;
            startPlayerService();
        }
        addToRecentListened(program);

        // Register onTouch events for "press and hold" for scaling up ProgressBar
        progressBar.setOnTouchListener(new View.OnTouchListener() {

            // Horizontal fraction of the bar where the current touch went down. It is sent with
            // every seek event from that gesture so the receiver knows where the drag began.
            private float initialPct;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Live streams cannot be seeked. Returning false leaves the touch unconsumed and
                // posts no seek event.
                if (!isOnDemandProgram) {
                    return false;
                }
                if (originalHeight == -1) {
                    originalHeight = v.getHeight();
                }
                handleAnimationTiming(event);
                // Fraction across the bar, for example x = 300 on a 600px-wide bar gives 0.5 and
                // progress 50. A drag past either edge gives a value below 0 or above 1, and that
                // raw value is what gets posted.
                float pct = event.getX() / v.getWidth();
                boolean complete = false;
                // Up and cancel end the gesture (complete = true). Down records the start
                // fraction. Move events only update the position, so a drag posts one seek event
                // per touch event.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        complete = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        initialPct = pct;
                }
                progressBar.setProgress((int)(pct * 100));
                analyticsLogger.logScrubTime(getAnalyticsScreenDescription(), getAnalyticsAudioDescription());
                WnycApplication.BUS.post(new OttoEvent.SeekToPositionEvent(pct, initialPct, complete));
                return true;
            }
        });

        //set reveal animation
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Posting defers the reveal until rootView has been laid out, so its width and height
            // are not zero.
            rootView.post(() -> animateReveal(true, null));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When a live stream is already playing on return to this screen, the service is asked to
        // refresh the current live stream.
        if (playerService != null && playerService.isLiveStream() && playerService.isPlayerPlaying()) {
            playerService.updateCurrentLiveStream();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateReveal(boolean isAppearing, @Nullable Animator.AnimatorListener listener) {
        Rect rect = new Rect();
        closeButton.getDrawingRect(rect);
        // getDrawingRect gives coordinates local to the button. This call shifts them into
        // rootView space so the centre lines up with what the reveal clips.
        rootView.offsetDescendantRectToMyCoords(closeButton, rect);

        int x = rect.left + closeButton.getWidth()/2; // close button center X
        int y = rect.top + closeButton.getHeight()/2; // close button center Y

        int w = rootView.getWidth();
        int h = rootView.getHeight();
        float maxRadius = (float) Math.sqrt(w*w + h*h);

        float startRadius, endRadius;
        if (isAppearing) {
            startRadius = 0;
            endRadius = maxRadius;
        } else {
            startRadius = maxRadius;
            endRadius = 0;
        }

        rootView.post(() -> {
            Animator animator = ViewAnimationUtils.createCircularReveal(
                    rootView, x, y, startRadius, endRadius);
            animator.setDuration(REVEAL_ANIMATION_DURATION);
            if (listener != null) {
                animator.addListener(listener);
            }
            animator.start();
        });

    }

    private void initRootLayoutListener() {
        // A one-shot listener: it removes itself on its first call, so the donation offsets are
        // measured once, after the first full layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                donationDialogVerticalCenter = getTopRelativeToRootView(bottomOverlay);

                donateIconTop = getTopRelativeToRootView(donationButtonIcon);
            }
        });
    }

    // Adds getTop() while walking up the parent chain until it reaches rootView or a null parent.
    // For example, a view at top 40 inside a container at top 300 in the root gives 340. rootView
    // itself, or null, gives 0.
    private int getTopRelativeToRootView(View view) {
        return (view == null || view.equals(rootView)) ?
                0 : view.getTop() + getTopRelativeToRootView((View) view.getParent());
    }

    /**
     * Loads views with program data
     */
    private void configureProgramViews() {
        applyAppTheme(AppTheme.newDefaultAppTheme());
        if (isOnDemandProgram) {
            setOnDemandProgramView();
        } else {
            setLiveStreamingView();
        }
    }

    /**
     * Apply colors based off of AppTheme
     * @param theme associated AppTheme
     */
    private void applyAppTheme(AppTheme theme) {
        // Every theme colour passes through WnycUtils.getColorWithAlpha before use. The image
        // overlay colour is the only one passed an explicit 0.2f.
        applyAppThemeTextColor(WnycUtils.getColorWithAlpha(theme.getTextColor()),
                timerCountdown, episodeTitleTextView, programTitleTextView, episodeDateTextView,
                progressBarTextStart, progressBarTextEnd);

        applyAppThemeViewColor(WnycUtils.getColorWithAlpha(theme.getBackgroundColor()),
                topContainer, timerAnimView, closeAnimView);

        applyAppThemeViewColor(WnycUtils.getColorWithAlpha(theme.getBackgroundImageOverlayColor(), 0.2f),
                bottomOverlay);

        applyAppThemeProgressBarColors(WnycUtils.getColorWithAlpha(theme.getProgressSliderMaximumTrackColor()),
                WnycUtils.getColorWithAlpha(theme.getProgressSliderBufferTrackColor()),
                WnycUtils.getColorWithAlpha(theme.getProgressSliderMinimumTrackColor()), progressBar);

        applyAppThemeIconColor(WnycUtils.getColorWithAlpha(theme.getPledgeButtonBackgroundColor()),
                donationButtonIcon);
        applyAppThemeTextColor(WnycUtils.getColorWithAlpha(theme.getPledgeButtonTextColor()),
                donationButtonPrompt);

        applyAppThemeIconColor(WnycUtils.getColorWithAlpha(theme.getDiamondButtonBackgroundColor()),
                saveBackgroundIcon, shareBackgroundIcon);
        int diamondButtonContentColor = WnycUtils.getColorWithAlpha(theme.getDiamondButtonContentColor());
        applyAppThemeTextColor(diamondButtonContentColor, saveText, shareText);
        applyAppThemeIconColor(diamondButtonContentColor, saveIcon, shareIcon);

        applyAppThemeViewColor(WnycUtils.getColorWithAlpha(theme.getPlaybackControlBackgroundColor()),
                playerControl);
        applyAppThemeIconColor(WnycUtils.getColorWithAlpha(theme.getPlaybackControlButtonColor()),
                skipBackwardIcon, skipForwardIcon, playPauseView);
    }


    /**
     * Apply text color to views
     * @param textColor AppTheme text color
     * @param views variable arg for views to update
     */
    private void applyAppThemeTextColor(int textColor, TextView... views) {
        for(TextView view : views ){
            view.setTextColor(textColor);
        }
    }

    /**
     * Apply color to view backgrounds
     * @param viewColor AppTheme color
     * @param views variable arg for views to update
     */
    private void applyAppThemeViewColor(int viewColor, View... views) {
        for(View view : views ){
            view.setBackgroundColor(viewColor);
        }
    }

    /**
     * For views that are of the type ImageView that use an Image as a CustomIcon
     * Apply Color filter for the icon
     * @param iconColor AppTheme icon color
     * @param icons variable arg for views to update
     */
    private void applyAppThemeIconColor(int iconColor, ImageView... icons) {
        for (ImageView icon : icons) {
            icon.setColorFilter(iconColor);
        }
    }

    /**
     * Customize the color of AppTheme ProgressBars
     * @param maxTrackColor AppTheme track color
     * @param bufferTrackColor AppTheme buffer track color
     * @param minTrackColor AppTheme progress track color
     * @param progressBar view to display color on
     */
    private void applyAppThemeProgressBarColors(int maxTrackColor, int bufferTrackColor, int minTrackColor, ProgressBar progressBar){
        // The progress drawable must be a LayerDrawable with at least three layers. Index 0 takes
        // the maximum-track colour, 1 the buffer (secondary progress) colour and 2 the played
        // (primary progress) colour. SRC mode makes the filter colour replace each layer's own
        // colour.
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        progressDrawable.getDrawable(0).setColorFilter(maxTrackColor, PorterDuff.Mode.SRC);
        progressDrawable.getDrawable(1).setColorFilter(bufferTrackColor, PorterDuff.Mode.SRC);
        progressDrawable.getDrawable(2).setColorFilter(minTrackColor, PorterDuff.Mode.SRC);
    }

    // Only on-demand programs go into the recently listened list. A null program or a live stream
    // leaves it unchanged.
    private void addToRecentListened(Program program){
        if (program == null || !isOnDemandProgram) {
            return;
        }

        sharedPreferences.addRecentListenedPrograms(program);
    }

    // In on-demand mode this needs a non-null episode and program. The icon is recoloured after
    // setImageResource using the program's own AppTheme content colour, not the default theme used
    // elsewhere. In live mode the save text and icon are hidden.
    private void configureSaveView() {
        if (isOnDemandProgram) {
            final int saveResId;
            int iconImgResId;
            if (episode.isSaved()) {
                saveResId = R.string.saved;
                iconImgResId = R.drawable.ic_saved;
            } else {
                saveResId = R.string.save;
                iconImgResId = R.drawable.ic_save;
            }
            saveText.setText(saveResId);
            saveIcon.setImageResource(iconImgResId);
            applyAppThemeIconColor(WnycUtils.getColorWithAlpha(program.getAppTheme().getDiamondButtonContentColor()),
                    saveIcon);
            saveText.setVisibility(View.VISIBLE);
            saveIcon.setVisibility(View.VISIBLE);
        } else {
            saveText.setVisibility(View.GONE);
            saveIcon.setVisibility(View.GONE);
        }
    }

    /**
     *
     * Starts the expand animation on touch down and the shrink animation on touch up, at most once per
     * one and a half seconds each; if an animation is still running, the next one is deferred until it ends
     *
     * @param event touch event on the progress bar
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void handleAnimationTiming(MotionEvent event) {
        long currentTimeMillis = DateUtils.currentTimeMillis();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentTimeMillis - timeDown > 1500) {
                timeDown = currentTimeMillis;
                if (animationHasCompleted) {
                    buildAndStartExpandAnimation();
                } else {
                    waitingOnAnimationComplete = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (currentTimeMillis - timeUp > 1500) {
                timeUp = currentTimeMillis;
                if (animationHasCompleted) {
                    buildAndStartShrinkAnimation();
                } else {
                    waitingOnAnimationComplete = true;
                }
            }
        }
    }

    // Grows the bar to 1.5 times its measured height, for example from 20px to 30px.
    // animationHasCompleted is set to false right after start, and set back to true only after the
    // end callback.
    private void buildAndStartExpandAnimation() {
        ExpandAnimation expand = new ExpandAnimation(progressBar, programInfoContainer,
                donationButtonLayout, bottomContainer, (int) (originalHeight * 1.5), true, originalHeight);
        expand.setDuration(400);
        expand.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Completion is marked 500 ms after the expand ends, not at once. A pending shrink
                // then starts from the fully expanded bar. The Handler is created on the UI thread
                // here because this runs from a touch callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationHasCompleted = true;
                        if (waitingOnAnimationComplete) {
                            waitingOnAnimationComplete = false;
                            buildAndStartShrinkAnimation();
                        }
                    }
                }, 500);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(expand);
        animationHasCompleted = false;
    }

    private void buildAndStartShrinkAnimation() {
        // Shrinks from the bar's current height, which may be partway through an expand, back to
        // originalHeight.
        ExpandAnimation shrink = new ExpandAnimation(progressBar, programInfoContainer, donationButtonLayout, bottomContainer, progressBar.getHeight(), false, originalHeight);
        shrink.setDuration(400);
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Unlike the expand, the shrink is marked complete as soon as it ends. Any touch
                // that arrived during it then starts a new expand.
                animationHasCompleted = true;
                if (waitingOnAnimationComplete) {
                    waitingOnAnimationComplete = false;
                    buildAndStartExpandAnimation();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        progressBar.startAnimation(shrink);
        animationHasCompleted = false;
    }

    // Shows or hides the donation icon and its prompt together.
    private void setDonationViewsVisibility(int visibility) {
        donationButtonIcon.setVisibility(visibility);
        donationButtonPrompt.setVisibility(visibility);
    }

    private void setLiveStreamingView() {
        // Needs a non-null liveStream that has live-stream information and a current show.
        LiveStreamInformation.CurrentShow currentShow = liveStream.getLiveStreamInformation().getCurrentShow();

        String title = currentShow.getShowTitle();
        // Falls back to the show's generic title when no show-specific title is set.
        if (title == null) {
            title = currentShow.getTitle();
        }
        programTitleTextView.setText(title);

        episodeTitleTextView.setText(Html.fromHtml(currentShow.getDescription()));

        // The show's end time is reformatted and lowercased. For example, an end time part of
        // 18:00:00 becomes "6:00 PM" and then "6:00 pm", and that goes into the on_air_until
        // string with the stream name.
        String time = DateUtils.formatDateString(currentShow.getEnd(), "yyyy-MM-dd'T'HH:mm:ss", "h:mm a");
        String text = getResources().getString(R.string.on_air_until, liveStream.getName(), time.toLowerCase());
        episodeDateTextView.setText(text);

        // Live mode has nothing to save, share or skip, so those controls are hidden.
        saveView.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        skipBackwardIcon.setVisibility(View.GONE);
        skipForwardIcon.setVisibility(View.GONE);
    }

    // An empty name leaves the previous title in place. Otherwise the HTML title is shown at a
    // pixel size that WnycUtils picks between the max and min title dimensions for the given
    // width. The size is applied in px because that unit is what the helper returns.
    private void setNameText(String name) {
        if(!StringUtils.isEmpty(name)) {
            episodeTitleTextView.setText(Html.fromHtml(name));
            float textSize = WnycUtils.getSuitableTextSizePx(
                    this,
                    name,
                    R.dimen.streaming_episode_title_text_size_max,
                    R.dimen.streaming_episode_title_text_size_min,
                    R.dimen.max_text_width_stream);
            episodeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private void setOnDemandProgramView() {
        // Without an episode or its attributes, the views keep whatever they showed before.
        if (episode != null && episode.getEpisodeAttributes() != null) {
            programTitleTextView.setText(episode.getProgramTitle());
            setNameText(episode.getEpisodeAttributes().getTitle());
            // The news date is reformatted to "MMM d, yyyy".
            String date = DateUtils.formatDateString(
                    episode.getEpisodeAttributes().getNewsDate(),
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "MMM d, yyyy");
            episodeDateTextView.setText(date);

            saveView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            skipBackwardIcon.setVisibility(View.VISIBLE);
            skipForwardIcon.setVisibility(View.VISIBLE);
        }
    }

    // Shows the pause icon while playing and the play icon otherwise. playButtonDisplayed is kept
    // as the inverse of isPlaying. The icon is then tinted with the default theme's playback
    // control colour.
    private void togglePlayPause(boolean isPlaying) {
        playPauseView.setImageResource(getPlayButtonImgResId(isPlaying));
        playButtonDisplayed = !isPlaying;
        applyAppThemeIconColor(WnycUtils.getColorWithAlpha(AppTheme.newDefaultAppTheme().getPlaybackControlButtonColor()),
                playPauseView);
    }



    private void configureListeningProgressViews(boolean isAlive, boolean isNetworkRecoveryActive,
                                                 boolean isPreparing, boolean isPlaying,
                                                 int currentPositionMillis, int durationMillis,
                                                 int bufferingPct) {
        // The progress bar is chosen by mode. The text below it is chosen by liveness,
        // connectivity and mode together.
        if (isOnDemandProgram) {
            configureOnDemandProgressBar(currentPositionMillis, durationMillis, bufferingPct);
        } else {
            configureLiveStreamProgressBar(isAlive, isPlaying);
        }

        configureListeningProgressTextViews(isAlive, isNetworkRecoveryActive, isPreparing,
                isPlaying, currentPositionMillis);
    }

    private void configureOnDemandProgressBar(int currentPositionMillis, int durationMillis,
                                              int bufferingPct) {
        // Integer percent played. For example, 90,000 ms of 360,000 ms gives 25. A zero or
        // negative duration leaves the bar at 0.
        int progress = 0;
        if (durationMillis > 0) {
            progress = (currentPositionMillis * 100) / durationMillis;
        }
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(bufferingPct);
    }

    private void configureLiveStreamProgressBar(boolean isAlive, boolean isPlaying) {
        // A dead player shows an empty played track over a full secondary track. A live player
        // shows a full bar while playing and an empty one otherwise, with no buffer.
        if (!isAlive) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(100);
        } else {
            progressBar.setProgress(isPlaying ? 100 : 0);
            progressBar.setSecondaryProgress(0);
        }
    }

    private void configureListeningProgressTextViews(boolean isAlive,
                                                     boolean isNetworkRecoveryActive,
                                                     boolean isPreparing, boolean isPlaying,
                                                     int currentPositionMillis) {
        // Not alive has three cases. Connected shows "loading" with a spinner while preparing, or
        // "press play to resume" otherwise. Offline with recovery running shows "loading" with a
        // spinner. Offline with no recovery shows "no internet connection".
        if (!isAlive) {
            progressBarTextStart.setVisibility(View.GONE);
            progressBarTextEnd.setVisibility(View.VISIBLE);
            boolean isConnected =
                    networkConnectionManager.isConnectedToActiveNetwork(StreamingActivity.this);

            if (isConnected) {
                int loadingStringId = isPreparing ? R.string.loading : R.string.press_play_to_resume;
                progressBarTextEnd.setText(loadingStringId);
                liveStreamIndicator.setVisibility(View.GONE);
                streamingProgress.setVisibility(isPreparing ? View.VISIBLE : View.GONE);
            } else if (isNetworkRecoveryActive) {
                progressBarTextEnd.setText(R.string.loading);
                liveStreamIndicator.setVisibility(View.GONE);
                streamingProgress.setVisibility(View.VISIBLE);
            } else {
                progressBarTextEnd.setText(R.string.no_internet_connection);
                streamingProgress.setVisibility(View.GONE);
                liveStreamIndicator.setVisibility(View.GONE);
            }
        } else if (isOnDemandProgram) {
            progressBarTextStart.setVisibility(View.VISIBLE);
            progressBarTextEnd.setVisibility(View.GONE);
            liveStreamIndicator.setVisibility(View.GONE);
            streamingProgress.setVisibility(View.GONE);

            String time = DateUtils.getAudioProgressText(this, currentPositionMillis);
            progressBarTextStart.setText(time);
        } else {
            // Live audio that is playing shows elapsed time, the "streaming live" label and the
            // live indicator. When paused, it only asks the user to press play.
            if (isPlaying) {
                progressBarTextStart.setVisibility(View.VISIBLE);
                progressBarTextEnd.setVisibility(View.VISIBLE);
                streamingProgress.setVisibility(View.GONE);

                String time = DateUtils.getAudioProgressText(this, currentPositionMillis);
                progressBarTextStart.setText(time);
                progressBarTextEnd.setText(R.string.streaming_live);
                liveStreamIndicator.setVisibility(View.VISIBLE);
            } else {
                progressBarTextStart.setVisibility(View.GONE);
                progressBarTextEnd.setVisibility(View.VISIBLE);
                streamingProgress.setVisibility(View.GONE);

                progressBarTextEnd.setText(R.string.press_play_to_resume);
                liveStreamIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void showStreamingErrorUi() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A dialog already showing under the tag suppresses a new one. One that is being removed
        // is replaced.
        ConfirmationDialog streamingErrorDialog = (ConfirmationDialog) fragmentManager.findFragmentByTag(STREAMING_ERROR_FRAGMENT_TAG);
        if (streamingErrorDialog != null && !streamingErrorDialog.isRemoving()) {
            return;
        }
        streamingErrorDialog = ConfirmationDialog.newSingleActionInstance(null,
                R.string.streaming_error_dialog_title, R.string.streaming_error_dialog_body);
        streamingErrorDialog.show(fragmentManager, STREAMING_ERROR_FRAGMENT_TAG);
        // The dialog cannot be dismissed by back or outside taps. Its single positive action
        // closes the player screen.
        streamingErrorDialog.setCancelable(false);
        streamingErrorDialog.setHost(new ConfirmationDialog.DialogHost() {
            @Override
            public void onPositiveAction(@Nullable ConfirmationDialog dialog, @Nullable String host) {
                finish();
            }

            @Override
            public void onNegativeAction(@Nullable ConfirmationDialog dialog, @Nullable String host) {
                // No-Op
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_streaming;
    }

    // The live stream extra is always put, even when null. A program is added only in live mode
    // and an episode only in on-demand mode. The service is started, not bound, from here.
    private void startPlayerService() {
        Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
        intent.putExtra("liveStreamUrl", liveStream);

        if (!isOnDemandProgram) {
            if (program != null) {
                intent.putExtra("program", program);
            }
        } else {
            intent.putExtra("episode", episode);
        }

        startService(intent);
    }

    // Any result, such as coming back from the sleep timer screen, collapses the diamond animation
    // on the timer view.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WnycAnimationUtils.closeDiamondAnimation(timerAnimView);
    }

    // Gives the caller the id of the episode that was playing. This needs a non-null episode,
    // which is why onBackPressed calls it only in on-demand mode.
    private void setResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("episodeId", episode.getId());
        setResult(Activity.RESULT_OK, returnIntent);
    }

    // The result is set before finishing so the caller receives it. On Lollipop and later, the
    // reverse reveal runs first. The root is then hidden so the full view does not flash back when
    // the reveal's clip ends, and the exit transition is turned off.
    @Override
    public void onBackPressed() {
        if (isOnDemandProgram){
            setResult();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateReveal(false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            finish();
        }

    }

    // Saving logs analytics and marks the episode saved. Unsaving an episode that has a download
    // goes to the delete dialog and returns without changing anything here, and onEpisodeDeleted
    // later refreshes the button. Unsaving a remote-only episode clears the flag directly. In both
    // direct cases the episode is persisted, a toast is shown and the button is redrawn.
    @OnClick(R.id.save_view)
    public void saveEpisode() {
        if (!isOnDemandProgram) {
            return;
        }
        boolean savedState = !episode.isSaved();
        int toastResId;

        if (!savedState) {
            if (episode.getDownloadStatus() != DownloadStatus.REMOTE_ONLY) {
                deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
                return;
            }
            toastResId = R.string.unsaved_episode_toast;
        } else {
            analyticsLogger.logAddStory("Android OnDemand Player Screen", episode);
            toastResId = R.string.saved_episode_toast;
        }

        episode.setSaved(savedState, this);
        episode.update(this);
        deleteEpisodeDelegate.showToast(toastResId);
        configureSaveView();
    }

    // Called back by DeleteEpisodeDelegate after a saved download is deleted, so the button shows
    // the unsaved state.
    @Override
    public void onEpisodeDeleted(Episode episode) {
        configureSaveView();
    }

    // Opens a plain-text share chooser built from the episode's title and audio. It needs an
    // on-demand episode, and the share view is only visible in that mode.
    @OnClick(R.id.share_view)
    public void shareStreaming() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.listen_to_wnyc_subject_line));
        intent.putExtra(Intent.EXTRA_TEXT, getShareText());
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        analyticsLogger.logShareStory("Android OnDemand Player Screen", episode);
    }

    private String getShareText() {
        return getString(R.string.share_string_on_demand, episode.getEpisodeAttributes().getTitle(),
                episode.getEpisodeAttributes().getAudio());
    }

    // Logs the close, then takes the same exit path as the back button, including the reveal
    // animation and the result.
    @OnClick(R.id.close_button)
    public void closeActivity() {
        analyticsLogger.logClosePlayer(getAnalyticsScreenDescription());
        onBackPressed();
    }

    // Only logs the action and posts a PlayPauseEvent. The icon itself changes only through
    // togglePlayPause, when a later PlaybackStatusEvent arrives.
    @OnClick(R.id.play_pause)
    public void playOrPauseStream() {
        if (playButtonDisplayed) {
            if (isOnDemandProgram) {
                analyticsLogger.logResume(getAnalyticsScreenDescription(), getAnalyticsAudioDescription());
            }
        } else {
            if (isOnDemandProgram) {
                analyticsLogger.logPause(getAnalyticsScreenDescription(), getAnalyticsAudioDescription());
            } else {
                analyticsLogger.logStopStream(getAnalyticsScreenDescription(), getAnalyticsAudioDescription());
            }
        }

        WnycApplication.BUS.post(new OttoEvent.PlayPauseEvent());
    }

    @OnClick(R.id.skip_backward)
    public void skipBackward() {
        analyticsLogger.logSkipBack(getAnalyticsScreenDescription(), getAnalyticsAudioDescription());
        // The boolean gives the direction: false skips back and true skips ahead.
        WnycApplication.BUS.post(new OttoEvent.MoveAheadInTrackEvent(false));
    }

    @OnClick(R.id.skip_forward)
    public void skipForward() {
        analyticsLogger.logSkipAhead(getAnalyticsScreenDescription(), getAnalyticsAudioDescription());
        WnycApplication.BUS.post(new OttoEvent.MoveAheadInTrackEvent(true));
    }

    @OnClick(R.id.timer_countdown)
    public void goToSleepTimer() {
        analyticsLogger.logOpenSleepTimer(getAnalyticsScreenDescription());
        Intent intent = new Intent(this, SleepTimerActivity.class);
        // Opens the sleep timer through the diamond animation on timerAnimView. onActivityResult
        // closes that animation again on return.
        WnycAnimationUtils.openDiamondAnimation(this, timerAnimView, intent);
    }

    @OnClick(R.id.donate_button)
    public void onDonateButtonClicked() {
        analyticsLogger.logDonateClicked(getAnalyticsScreenDescription(), getAnalyticsAudioDescription());
        // Opens the fixed pledge page in whatever app handles ACTION_VIEW for that URI.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://pledge.donate.example/donate/app-main-mobile/onestep/?utm_medium=app&utm_source=android&utm_content=radio&utm_campaign=radio_donate")));
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void updateListeningProgressEvent(final OttoEvent.UpdateListeningProgressEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPositionMillis = event.getCurrentPositionMillis();
                configureListeningProgressViews(event.isAlive(), event.isNetworkRecoveryActive(),
                        event.isPreparing(), event.isPlaying(), event.getCurrentPositionMillis(),
                        event.getDurationMillis(), event.getBufferingPct());
            }
        });
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void updateProgramEvent(final OttoEvent.UpdateProgramEvent event) {
        // A program update always switches the screen to live mode, then redraws the program
        // views.
        runOnUiThread(() -> {
            program = event.getCurrentProgram();
            isOnDemandProgram = false;
            configureProgramViews();
        });
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
        if (ignorePlaybackStatusEvent) {
            ignorePlaybackStatusEvent = false;
            return;
        }
        if (event.getCurrentEpisode() != null) {
            episode = event.getCurrentEpisode();
            program = episode.getProgram();
            isOnDemandProgram = true;
        } else if (event.getLiveStream() != null) {
            liveStream = event.getLiveStream();
            isOnDemandProgram = false;
        }

        configureProgramViews();
        configureListeningProgressViews(event.isAlive(), event.isNetworkRecoveryActive(),
                event.isPreparing(), event.isPlaying(), event.getCurrentPositionMillis(),
                event.getDurationMillis(), event.getBufferingPct());
        configureSaveView();
        togglePlayPause(event.isPlaying() || event.isNetworkRecoveryActive());
    }

    @Subscribe
    public void updatedStreams(OttoEvent.UpdateLiveStreamsEvent event) {
        // Fetches the full list of live streams and replaces the current stream with its updated
        // entry before redrawing the program views.
        RestClient.getCompleteLiveStreams(liveStreamCollection -> {
            liveStream = LiveStream.updateCurrentLiveStream(liveStreamCollection, liveStream);
            configureProgramViews();
        });
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void streamingErrorEvent(OttoEvent.StreamingErrorEvent event) {
        // The flag is set before the dialog is shown so a service disconnect that follows does not
        // close the screen under it.
        streamingErrorOccurred = true;
        showStreamingErrorUi();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void streamingClose(OttoEvent.StopPlaybackEvent event) {
        finish();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void timerStatusEvent(OttoEvent.TimerStatusEvent event) {
        // Moved to the UI thread because it changes the countdown view.
        runOnUiThread(() -> configureTimerView(event.isTimerRunning(), event.getTimerCountdownSecs()));
    }

    // Splits the seconds into minutes and a two-part seconds value. For example, 125 gives "2" and
    // the formatted digits of 5 for the formatted_time string. INVISIBLE, not GONE, keeps the
    // view's space in the layout when no timer runs.
    private void configureTimerView(boolean isTimerRunning, int timerCountdownSecs) {
        if (isTimerRunning) {
            timerCountdown.setVisibility(View.VISIBLE);
            String formattedTimer = getString(R.string.formatted_time,
                    String.valueOf(timerCountdownSecs / 60),
                    WnycUtils.formatDigitString(timerCountdownSecs % 60));
            timerCountdown.setText(formattedTimer);
        } else {
            timerCountdown.setVisibility(View.INVISIBLE);
        }
    }

    // Losing the player service closes the screen, unless a streaming error dialog is waiting for
    // the user.
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        super.onServiceDisconnected(componentName);

        if (!streamingErrorOccurred) {
            finish();
        }
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.STREAM;
    }

    @Override
    public String getWNYCAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.STREAM.toString();
    }

    @Override
    protected void onNetworkConnectivityUpdate(NetworkInfo.State networkState) {
        // Points the base class at this layout's own snackbar before it handles the connectivity
        // change.
        noInternetSnackbar = findViewById(R.id.no_internet_snackbar_stream);
        super.onNetworkConnectivityUpdate(networkState);
    }

    // Analytics label for the current mode. It changes whenever a playback status or program event
    // switches the mode.
    private String getAnalyticsScreenDescription() {
        if (isOnDemandProgram) {
            return "Android OnDemand Player Screen";
        }
        return "Android Live Player Screen";
    }

    // Takes the description from the episode in on-demand mode and from the live stream otherwise,
    // so the object for the current mode must be set.
    private String getAnalyticsAudioDescription() {
        String audioDescription;
        if (isOnDemandProgram) {
            audioDescription = episode.getAnalyticsDescription();
        } else {
            audioDescription = liveStream.getAnalyticsDescription();
        }
        return audioDescription;
    }

    // The pause image while playing, the play image otherwise.
    private int getPlayButtonImgResId(boolean isPlaying) {
        int imgResId;
        if (isPlaying) {
            imgResId = R.drawable.btn_player_pause;
        } else{
            imgResId = R.drawable.btn_player_play;
        }
        return imgResId;
    }
}
