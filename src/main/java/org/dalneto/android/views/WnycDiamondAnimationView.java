/*
 * Shows four diamond shapes and runs an endless looping scale animation across them once the view
 * is attached to a window. The layout is inflated into this LinearLayout and bound to the four
 * ImageView fields. setColor tints each diamond's inner circle. Each animation's end listener
 * starts the next stage: the top grows, then it shrinks while both middles grow, then the middles
 * shrink while the bottom grows, then the bottom shrinks while the top grows again.
 */
package org.dalneto.android.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.dalneto.android.R;
import org.dalneto.android.utils.WnycAnimationUtils;

public class WnycDiamondAnimationView extends LinearLayout {

    /**
     * Grow phases last 300 ms, and shrink phases (LONG_DURATION) last 500 ms.
     */
    private static final int DURATION = 300;
    private static final int LONG_DURATION = 500;
    private static final float INITIAL_SCALE = 0;
    private static final float EXPAND_SCALE = 55;
    private static final float ANIMATION_AROUND_CENTER = .5f;

    @BindView(R.id.top_diamond_shape)
    ImageView topDiamond;
    @BindView(R.id.middle_left_diamond_shape)
    ImageView middleLeftDiamond;
    @BindView(R.id.middle_right_diamond_shape)
    ImageView middleRightDiamond;
    @BindView(R.id.bottom_diamond_shape)
    ImageView bottomDiamond;

    public WnycDiamondAnimationView(Context context) {
        super(context);
        initView();
    }

    public WnycDiamondAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated shapes become children of this view.
        // ButterKnife.bind must follow, because the bound ids only exist after inflation.
        LayoutInflater.from(getContext()).inflate(R.layout.view_list_loading_animation, this, true);
        ButterKnife.bind(this);
    }

    public void setColor(int color) {
        setDrawableColor(topDiamond, color);
        setDrawableColor(middleLeftDiamond, color);
        setDrawableColor(middleRightDiamond, color);
        setDrawableColor(bottomDiamond, color);
    }

    public void setDrawableColor(ImageView diamond, int color) {
        // Requires each diamond's drawable to be a LayerDrawable with a small_circle layer that is
        // a RotateDrawable wrapping a GradientDrawable. Any other structure throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) ((RotateDrawable) ((LayerDrawable) diamond
                .getDrawable()).findDrawableByLayerId(R.id.small_circle)).getDrawable();
        // A RotateDrawable's getDrawable can return null when it wraps nothing, so the tint is
        // skipped in that case.
        if (drawable != null) {
            drawable.setColor(color);
        }
    }

    /**
     * Each animation object is created once per call and reused across every loop, because the
     * listeners restart the same instances.
     */
    private void startDiamondAnimation() {
        // Animation for top shape.
        final ScaleAnimation topGrowAnimation = WnycAnimationUtils.generateGrowAnimation(DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        final ScaleAnimation topShrinkAnimation = WnycAnimationUtils.generateShrinkAnimation(LONG_DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);

        // Animations for middle shapes
        final ScaleAnimation middleGrowAnimation = WnycAnimationUtils.generateGrowAnimation(DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        final ScaleAnimation middleShrinkAnimation = WnycAnimationUtils.generateShrinkAnimation(LONG_DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        //Animations for bottom shape
        final ScaleAnimation bottomGrowAnimation = WnycAnimationUtils.generateGrowAnimation(DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        final ScaleAnimation bottomShrinkAnimation = WnycAnimationUtils.generateShrinkAnimation(LONG_DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);

        // The listener is attached right after start, on the same thread and before the first
        // animation frame is drawn. Its end callback therefore still fires.
        topDiamond.startAnimation(topGrowAnimation);
        topGrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topDiamond.startAnimation(topShrinkAnimation);
                middleLeftDiamond.startAnimation(middleGrowAnimation);
                // Both middle diamonds share one animation instance, which keeps them in lockstep.
                middleRightDiamond.startAnimation(middleGrowAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //no op
            }
        });
        middleGrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The middle shrink is not the last stage. The chain continues from the bottom
                // grow, so each shrink runs alongside the next shape's grow.
                middleLeftDiamond.startAnimation(middleShrinkAnimation);
                middleRightDiamond.startAnimation(middleShrinkAnimation);
                bottomDiamond.startAnimation(bottomGrowAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //no op
            }
        });
        bottomGrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the top grow closes the loop. The three grow stages take 300 + 300 +
                // 300 = 900 ms before the top grows again, and the cycle never stops on its own.
                topDiamond.startAnimation(topGrowAnimation);
                bottomDiamond.startAnimation(bottomShrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //no op
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach to a window calls startDiamondAnimation, which builds a fresh set of
        // animations and listeners.
        startDiamondAnimation();
    }
}
