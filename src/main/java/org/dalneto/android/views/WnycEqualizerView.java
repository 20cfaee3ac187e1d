/*
 * Draws three thin bars side by side, aligned to the bottom, and animates their heights to suggest
 * playback. Each bar gets a repeating scale animation with its own duration, so the bars move out
 * of step. stopBars clears the animations, which puts the bars back at full height.
 */
package org.dalneto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import org.dalneto.android.R;

/** "Now playing" bars: they rise and fall while playing and stand still when stopped. */
public class WnycEqualizerView extends LinearLayout {
    private static final int BAR_COUNT = 3;
    /**
     * One duration per bar, indexed by child position; the differing lengths keep the bars out of
     * phase.
     */
    private static final int[] BAR_DURATIONS_MILLIS = {300, 450, 380};

    public WnycEqualizerView(Context context) {
        this(context, null);
    }

    public WnycEqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Three density-independent pixels converted to pixels: at density 2.0 a bar is 6 px wide
        // with 2 px margins on each side.
        int barWidth = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BAR_COUNT; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            LayoutParams params = new LayoutParams(barWidth, LayoutParams.MATCH_PARENT);
            params.setMargins(barWidth / 3, 0, barWidth / 3, 0);
            addView(bar, params);
        }
    }

    public void animateBars() {
        for (int i = 0; i < getChildCount(); i++) {
            View bar = getChildAt(i);
            // A bar that is already animating is left alone, so repeated calls do not restart it.
            if (bar.getAnimation() == null) {
                // Width stays at 1 while height goes from full to 0.2, pivoting on the bottom edge
                // so each bar shrinks toward its base, then reverses, without end.
                ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
                animation.setDuration(BAR_DURATIONS_MILLIS[i]);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                bar.startAnimation(animation);
            }
        }
    }

    public void stopBars() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }
}
