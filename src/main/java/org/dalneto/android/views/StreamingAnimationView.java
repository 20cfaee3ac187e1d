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

import androidx.core.graphics.ColorUtils;

import butterknife.BindViews;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.utils.AnimationEndListener;
import org.dalneto.android.utils.WnycAnimationUtils;

public class StreamingAnimationView extends LinearLayout {

  private static final float EXPAND_SCALE = 1.0f;
  private static final float INITIAL_SCALE = 0f;
  private static final int DURATION = 800;
  private static final float ANIMATION_AROUND_CENTER = 0.5f;
  private static final int OPACITY = (int)(0.5 * 255);

  @BindViews({ R.id.row6_1 })
  List<ImageView> row6Cells;
  @BindViews({ R.id.row5_1, R.id.row5_2 })
  List<ImageView> row5Cells;
  @BindViews({ R.id.row4_1, R.id.row4_2, R.id.row4_3 })
  List<ImageView> row4Cells;
  @BindViews({ R.id.row3_1, R.id.row3_2, R.id.row3_3, R.id.row3_4 })
  List<ImageView> row3Cells;
  @BindViews({ R.id.row2_1, R.id.row2_2, R.id.row2_3, R.id.row2_4, R.id.row2_5 })
  List<ImageView> row2Cells;
  @BindViews({ R.id.row1_1, R.id.row1_2, R.id.row1_3, R.id.row1_4, R.id.row1_5, R.id.row1_6 })
  List<ImageView> row1Cells;

  List<List<ImageView>> cellsByRow;

  public StreamingAnimationView(Context context) {
    super(context);
    initView();
  }

  public StreamingAnimationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    LayoutInflater.from(getContext())
      .inflate(R.layout.view_streaming_loading_animation, this, true);

    ButterKnife.bind(this);

    cellsByRow = new ArrayList<>();
    cellsByRow.add(this.row6Cells);
    cellsByRow.add(this.row5Cells);
    cellsByRow.add(this.row4Cells);
    cellsByRow.add(this.row3Cells);
    cellsByRow.add(this.row2Cells);
    cellsByRow.add(this.row1Cells);
  }

  public void setColor(int color) {
    for (int i = 0; i < cellsByRow.size(); i++) {
      List<ImageView> imageViews = cellsByRow.get(i);
      for (int j = 0; j < imageViews.size(); j++) {
        ImageView imageView = imageViews.get(j);
        LayerDrawable layerDrawable = (LayerDrawable) imageView.getDrawable();
        RotateDrawable rotateDrawable = (RotateDrawable) layerDrawable.findDrawableByLayerId(R.id.circle);
        GradientDrawable circleDrawable = (GradientDrawable) rotateDrawable.getDrawable();
        color = ColorUtils.setAlphaComponent(color, OPACITY);
        if (circleDrawable != null) {
          circleDrawable.setColor(color);
        }
      }
    }
  }

  public void runAnimations(List<ScaleAnimation> animations) {
    for (int i = 0; i < cellsByRow.size(); i++) {
      List<ImageView> imageViews = cellsByRow.get(i);
      ScaleAnimation animation = animations.get(i);
      for (int j = 0; j < imageViews.size(); j++) {
        ImageView imageView = imageViews.get(j);
        imageView.startAnimation(animation);
      }
    }
  }

  private void startStreamingDiamondAnimation() {
    final ScaleAnimation animation11 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
    final ScaleAnimation animation21 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 100);
    final ScaleAnimation animation31 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 200);
    final ScaleAnimation animation41 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 300);
    final ScaleAnimation animation51 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 400);
    final ScaleAnimation animation61 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 500);

    final ScaleAnimation animation1 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
    final ScaleAnimation animation2 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 100);
    final ScaleAnimation animation3 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 200);
    final ScaleAnimation animation4 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 300);
    final ScaleAnimation animation5 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 400);
    final ScaleAnimation animation6 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 500);

    List<ScaleAnimation> growAnimations = new ArrayList<>();
    growAnimations.add(animation11);
    growAnimations.add(animation21);
    growAnimations.add(animation31);
    growAnimations.add(animation41);
    growAnimations.add(animation51);
    growAnimations.add(animation61);

    List<ScaleAnimation> shrinkAnimations = new ArrayList<>();
    shrinkAnimations.add(animation1);
    shrinkAnimations.add(animation2);
    shrinkAnimations.add(animation3);
    shrinkAnimations.add(animation4);
    shrinkAnimations.add(animation5);
    shrinkAnimations.add(animation6);

    runAnimations(shrinkAnimations);

    animation1.setAnimationListener(new AnimationEndListener() {
      @Override public void onAnimationEnd(Animation animation) {
        runAnimations(growAnimations);
      }
    });

    animation61.setAnimationListener(new AnimationEndListener() {
      @Override public void onAnimationEnd(Animation animation) {
        runAnimations(shrinkAnimations);
      }
    });
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startStreamingDiamondAnimation();
  }
}
