/*
 * Drives scale animations for a full-screen reveal: the open variant blows a small view up until
 * it covers the screen and then starts an activity, and the close variant shrinks it back to
 * normal size and hides it. The remaining helpers build ObjectAnimator and ScaleAnimation
 * instances, the latter pivoting on the same relative point for both axes.
 */
package org.dalneto.android.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class WnycAnimationUtils {

    /**
     * Passes request code 0 for callers that don't need a specific result code.
     */
    public static void openDiamondAnimation(final Activity activity, final View view, final Intent intent) {
        WnycAnimationUtils.openDiamondAnimation(activity, view, intent, 0);
    }

    /**
     * Animation for player opening and settings
     */
    public static void openDiamondAnimation(final Activity activity, final View view, final Intent intent, final int requestCode) {
        view.setVisibility(View.VISIBLE);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The longer screen side is used so the scaled view covers the display in either
        // orientation.
        int width = Math.max(size.x, size.y);
        float viewWidth = view.getMeasuredWidth();
        // Example: a 1920-pixel longest side and a 48-pixel measured view give 1920 * 5 / 48 =
        // 200. The view must already be measured, since its width is the divisor.
        float scaleRatio = (width * 5) / viewWidth;
        view.animate().scaleX(scaleRatio).scaleY(scaleRatio).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // With a null intent the view just expands and nothing is launched.
                if(intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * Animation for settings and player closing
     */
    public static void closeDiamondAnimation(final View view) {
        // Scale returns to 1 after a 100 ms delay, and the view is hidden only once the shrink
        // ends, so it stays visible while shrinking.
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).setStartDelay(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static ObjectAnimator newObjectAnimatorOfFloat(View view, String propertyName, float... values) {
        // propertyName must match a float setter on the view, which ObjectAnimator looks up by
        // name.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(propertyName, values);
        return ObjectAnimator.ofPropertyValuesHolder(view, pvh);
    }

    public static ScaleAnimation generateGrowAnimation(int duration, float startingScale, float endingScale, float posX, long startOffset) {
        // posX is a fraction of the view's own size and serves as the pivot on both axes.
        ScaleAnimation growAnim = new ScaleAnimation(startingScale, endingScale, startingScale, endingScale, Animation.RELATIVE_TO_SELF, posX, Animation.RELATIVE_TO_SELF, posX);
        growAnim.setDuration(duration);
        growAnim.setStartOffset(startOffset);
        return growAnim;
    }

    public static ScaleAnimation generateShrinkAnimation(int duration, float startingScale, float endingScale, float posX, long startOffset) {
        // From and to are swapped relative to the grow version, so this runs from endingScale back
        // to startingScale.
        ScaleAnimation shrinkAnim = new ScaleAnimation(endingScale, startingScale, endingScale, startingScale, Animation.RELATIVE_TO_SELF, posX, Animation.RELATIVE_TO_SELF, posX);
        shrinkAnim.setDuration(duration);
        shrinkAnim.setStartOffset(startOffset);
        return shrinkAnim;
    }
}
