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
        GradientDrawable drawable = (GradientDrawable) ((RotateDrawable) ((LayerDrawable) diamond
                .getDrawable()).findDrawableByLayerId(R.id.small_circle)).getDrawable();
        if (drawable != null) {
            drawable.setColor(color);
        }
    }

    private void startDiamondAnimation() {
        // Animation for top shape.
        final ScaleAnimation animationOnEvenIndexes = WnycAnimationUtils.generateGrowAnimation(DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        final ScaleAnimation animationForIndexZero = WnycAnimationUtils.generateShrinkAnimation(LONG_DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);

        // Animations for middle shapes
        final ScaleAnimation animationOnOddIndexes = WnycAnimationUtils.generateGrowAnimation(DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        final ScaleAnimation animationForIndexTwo = WnycAnimationUtils.generateShrinkAnimation(LONG_DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        //Animations for bottom shape
        final ScaleAnimation animationOnIndexThree = WnycAnimationUtils.generateGrowAnimation(DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
        final ScaleAnimation animationForIndexFour = WnycAnimationUtils.generateShrinkAnimation(LONG_DURATION,
                INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);

        topDiamond.startAnimation(animationOnEvenIndexes);
        animationOnEvenIndexes.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topDiamond.startAnimation(animationForIndexZero);
                middleLeftDiamond.startAnimation(animationOnOddIndexes);
                middleRightDiamond.startAnimation(animationOnOddIndexes);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //no op
            }
        });
        animationOnOddIndexes.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                middleLeftDiamond.startAnimation(animationForIndexTwo);
                middleRightDiamond.startAnimation(animationForIndexTwo);
                bottomDiamond.startAnimation(animationOnIndexThree);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //no op
            }
        });
        animationOnIndexThree.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topDiamond.startAnimation(animationOnEvenIndexes);
                bottomDiamond.startAnimation(animationForIndexFour);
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
        startDiamondAnimation();
    }
}
