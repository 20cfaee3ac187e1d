/*
 * Lets the user set, start and stop a sleep timer without counting down itself. Button handlers
 * post StartTimerEvent or StopTimerEvent on the bus, and the views are redrawn only when a
 * TimerStatusEvent arrives and its running flag and remaining seconds are copied in. Plus and
 * minus move the length in five-minute steps between five minutes and two hours. Starting the
 * timer schedules an auto-close two seconds later through mainThreadHandler. exitScheduled tracks
 * whether that close is pending, and any button press cancels it. Every exit fades out the root
 * and the close button, then finishes with no window transition.
 */
package org.dalneto.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import org.dalneto.android.R;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.utils.DateUtils;

public class SleepTimerActivity extends BaseActivity {
    @BindView(R.id.root) LinearLayout root;
    @BindView(R.id.reset_button) TextView resetButton;
    @BindView(R.id.minus_button) ImageView minusButton;
    @BindView(R.id.plus_button) ImageView plusButton;
    @BindView(R.id.timer_count_mins) TextView timerCountMins;
    @BindView(R.id.timer_count_secs) TextView timerCountSecs;
    @BindView(R.id.seconds_view) FrameLayout secondsView;
    @BindView(R.id.start_stop_button) TextView startStopButton;
    @BindView(R.id.close_button) ImageView closeButton;

    /**
     * These mirror the last TimerStatusEvent. The plus and minus buttons also change
     * timerCountdownSecs, but the views change only on the next status event.
     */
    private boolean timerRunning;
    private int timerCountdownSecs;

    private static final int DEFAULT_TIMER_LENGTH_SECS = (int) TimeUnit.MINUTES.toSeconds(30);
    /**
     * 300 seconds, used both as the lower bound and as the step for plus and minus.
     */
    private static final int MIN_TIMER_LENGTH = (int) TimeUnit.MINUTES.toSeconds(5);
    private static final int MAX_TIMER_LENGTH = (int) TimeUnit.HOURS.toSeconds(2);
    /**
     * Debounce window for the start/stop button.
     */
    private static final int BUTTON_CLICK_WAIT_TIME_MILLIS = 1500;
    private static final int SECS_PER_MIN = (int) TimeUnit.MINUTES.toSeconds(1);
    private static final int EXIT_ACTIVITY_AFTER_START_TIMER_DELAY =
            (int) TimeUnit.SECONDS.toMillis(2);

    /**
     * Created during field setup, so it posts to the thread that builds the activity.
     */
    private Handler mainThreadHandler = new Handler();
    private Runnable exitActivityRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so an onPause during the exit animation does not take the
            // immediate-finish path.
            exitScheduled = false;
            exitActivity();
        }
    };

    private long lastClickTime;
    private boolean exitScheduled;

    @Override
    protected int getContentView() {
        return R.layout.activity_sleep_timer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the window transition so the root fade-in is the only entrance effect.
        overridePendingTransition(0, 0);
        startEnterAnimation();
        fadeInButton();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    protected void onPause() {
        // If the user leaves while an auto-close is pending, the runnable is removed and the
        // activity finishes at once instead of animating later.
        if (exitScheduled) {
            cancelExitActivityRunnable();
            finish();
        }
        super.onPause();
    }

    private void exitActivity() {
        startExitAnimation();
        fadeOutButton();
    }

    private void fadeInButton() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        // Keeps the final alpha after the animation ends; without it the button would snap back to
        // full opacity.
        animation.setFillAfter(true);
        closeButton.startAnimation(animation);
    }

    private void fadeOutButton() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        closeButton.startAnimation(animation);
    }

    private void startEnterAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setStartOffset(50);
        animation.setDuration(400);
        animation.setInterpolator(new OvershootInterpolator());
        root.startAnimation(animation);
    }

    private void startExitAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This animation has no fillAfter, so hiding the root stops it from jumping back
                // to full alpha before finish takes effect.
                root.setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        root.startAnimation(animation);
    }

    private void configureViews() {
        if (timerRunning) {
            startStopButton.setText(R.string.sleep_timer_stop);
            secondsView.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        } else {
            startStopButton.setText(R.string.sleep_timer_start);
            secondsView.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        }
        // This runs last and sets resetButton's visibility again, so its rule decides the final
        // state.
        configureCountdownViews();
    }

    private void configureCountdownViews() {
        // Minutes and seconds are shown without padding: 1805 seconds shows 30 and 5.
        timerCountMins.setText(String.valueOf(timerCountdownSecs/SECS_PER_MIN));
        timerCountSecs.setText(String.valueOf(timerCountdownSecs%SECS_PER_MIN));

        // Only the minute text is compared with the default, so at 1830 seconds the minutes read
        // 30 and reset stays hidden.
        int visibility = timerRunning || timerCountMins.getText().equals(String.valueOf(DEFAULT_TIMER_LENGTH_SECS/SECS_PER_MIN)) ?
                View.INVISIBLE : View.VISIBLE;
        resetButton.setVisibility(visibility);

        // At 7200 seconds plus is disabled and dimmed to alpha 51 out of 255.
        if (timerCountdownSecs < MAX_TIMER_LENGTH) {
            plusButton.setEnabled(true);
            plusButton.setImageAlpha(255);
        } else {
            plusButton.setEnabled(false);
            plusButton.setImageAlpha(51);
        }

        // Minus is disabled once the length is at or below 300 seconds.
        if (timerCountdownSecs > MIN_TIMER_LENGTH) {
            minusButton.setEnabled(true);
            minusButton.setImageAlpha(255);
        } else {
            minusButton.setEnabled(false);
            minusButton.setImageAlpha(51);
        }
    }

    /**
     * lastClickTime moves only on an accepted click: accepted at 10000, a tap at 11000 is rejected
     * because 1000 < 1500, and a tap at 11600 is accepted.
     */
    private boolean clickTooQuickly() {
        long currentTime = DateUtils.currentTimeMillis();
        boolean tooQuick = currentTime - lastClickTime < BUTTON_CLICK_WAIT_TIME_MILLIS;
        if (!tooQuick) {
            lastClickTime = currentTime;
        }
        return tooQuick;
    }

    private void postExitActivityRunnable() {
        // Cancelling first leaves at most one auto-close pending.
        cancelExitActivityRunnable();
        mainThreadHandler.postDelayed(exitActivityRunnable, EXIT_ACTIVITY_AFTER_START_TIMER_DELAY);
        exitScheduled = true;
    }

    private void cancelExitActivityRunnable() {
        if (exitScheduled) {
            mainThreadHandler.removeCallbacks(exitActivityRunnable);
            exitScheduled = false;
        }
    }

    @OnClick(R.id.minus_button)
    public void decrementTime() {
        cancelExitActivityRunnable();
        analyticsLogger.logAdjustSleepTimer(false);
        // 600 becomes 300, and 300 stays at 300 because max(300, 0) is 300.
        timerCountdownSecs = Math.max(MIN_TIMER_LENGTH, timerCountdownSecs - MIN_TIMER_LENGTH);
        WnycApplication.BUS.post(new OttoEvent.StartTimerEvent(timerCountdownSecs, false));
    }

    @OnClick(R.id.plus_button)
    public void incrementTime() {
        cancelExitActivityRunnable();
        analyticsLogger.logAdjustSleepTimer(true);
        // 7000 would become 7300, which the min clamps to 7200.
        timerCountdownSecs = Math.min(MAX_TIMER_LENGTH, timerCountdownSecs + MIN_TIMER_LENGTH);
        WnycApplication.BUS.post(new OttoEvent.StartTimerEvent(timerCountdownSecs, false));
    }

    @OnClick(R.id.start_stop_button)
    public void startOrPauseTimer() {
        // A pending auto-close is cancelled even when this click is then rejected as too quick.
        cancelExitActivityRunnable();
        if (clickTooQuickly()) {
            return;
        }

        // The branch follows the last reported running state, not whether a start was just posted.
        if (!timerRunning) {
            analyticsLogger.logStartSleepTimer();
            WnycApplication.BUS.post(new OttoEvent.StartTimerEvent(timerCountdownSecs, true));
            postExitActivityRunnable();
        } else {
            stopTimer();
        }
    }

    @OnClick(R.id.reset_button)
    public void reset() {
        cancelExitActivityRunnable();
        analyticsLogger.logResetSleepTimer();
        stopTimer();
    }

    private void stopTimer() {
        analyticsLogger.logStopSleepTimer();
        WnycApplication.BUS.post(new OttoEvent.StopTimerEvent());
    }

    @OnClick(R.id.close_button)
    public void closeSleepTimer() {
        cancelExitActivityRunnable();
        exitActivity();
    }

    @Subscribe
    public void timerStatusEvent(OttoEvent.TimerStatusEvent event) {
        timerRunning = event.isTimerRunning();
        timerCountdownSecs = event.getTimerCountdownSecs();
        // A stopped timer reported with 0 seconds is shown as the 1800-second default.
        if (!timerRunning && timerCountdownSecs <= 0) {
            timerCountdownSecs = DEFAULT_TIMER_LENGTH_SECS;
        }
        // The fields are set on the posting thread, while view changes go through runOnUiThread,
        // which runs at once when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configureViews();
            }
        });
    }
}
