/*
 * Shows rows of one to six circular cells that shrink together and then grow back, repeating while
 * the view is attached. cellsByRow lists the rows from the single-cell row6 down to the six-cell
 * row1, and runAnimations pairs row i with animation i, so any animation list passed in needs at
 * least six entries. onAttachedToWindow builds six shrink and six grow animations whose last
 * argument steps by 100 per row, and end listeners chain shrink to grow to shrink. setColor tints
 * every cell's circle at half opacity and needs the layout's layered cell drawables.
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
  /**
   * Half of 255 is 127.5, truncated by the cast to an alpha of 127.
   */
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

  /**
   * Rows in animation order; index 0 is the single-cell row and index 5 the six-cell row.
   */
  List<List<ImageView>> cellsByRow;

  public StreamingAnimationView(Context context) {
    super(context);
    initView();
  }

  public StreamingAnimationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Inflate, bind, then build cellsByRow; the row lists are empty until ButterKnife.bind fills
   * them.
   */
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

  /**
   * Each cell's drawable must be a LayerDrawable whose circle layer is a RotateDrawable wrapping a
   * GradientDrawable, or the casts throw.
   */
  public void setColor(int color) {
    for (int i = 0; i < cellsByRow.size(); i++) {
      List<ImageView> imageViews = cellsByRow.get(i);
      for (int j = 0; j < imageViews.size(); j++) {
        ImageView imageView = imageViews.get(j);
        LayerDrawable layerDrawable = (LayerDrawable) imageView.getDrawable();
        RotateDrawable rotateDrawable = (RotateDrawable) layerDrawable.findDrawableByLayerId(R.id.circle);
        GradientDrawable circleDrawable = (GradientDrawable) rotateDrawable.getDrawable();
        // Replaces the alpha while keeping the RGB, for example 0xFF2060A0 becomes 0x7F2060A0;
        // repeating it for each cell yields the same value.
        color = ColorUtils.setAlphaComponent(color, OPACITY);
        if (circleDrawable != null) {
          circleDrawable.setColor(color);
        }
      }
    }
  }

  /**
   * Every cell in a row shares one Animation instance, so the cells of a row scale in step.
   */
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
    final ScaleAnimation growAnimation1 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
    final ScaleAnimation growAnimation2 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 100);
    final ScaleAnimation growAnimation3 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 200);
    final ScaleAnimation growAnimation4 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 300);
    final ScaleAnimation growAnimation5 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 400);
    final ScaleAnimation growAnimation6 =
      WnycAnimationUtils.generateGrowAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 500);

    final ScaleAnimation shrinkAnimation1 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 0);
    final ScaleAnimation shrinkAnimation2 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 100);
    final ScaleAnimation shrinkAnimation3 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 200);
    final ScaleAnimation shrinkAnimation4 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 300);
    final ScaleAnimation shrinkAnimation5 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 400);
    final ScaleAnimation shrinkAnimation6 =
      WnycAnimationUtils.generateShrinkAnimation(DURATION, INITIAL_SCALE, EXPAND_SCALE, ANIMATION_AROUND_CENTER, 500);

    List<ScaleAnimation> growAnimations = new ArrayList<>();
    growAnimations.add(growAnimation1);
    growAnimations.add(growAnimation2);
    growAnimations.add(growAnimation3);
    growAnimations.add(growAnimation4);
    growAnimations.add(growAnimation5);
    growAnimations.add(growAnimation6);

    List<ScaleAnimation> shrinkAnimations = new ArrayList<>();
    shrinkAnimations.add(shrinkAnimation1);
    shrinkAnimations.add(shrinkAnimation2);
    shrinkAnimations.add(shrinkAnimation3);
    shrinkAnimations.add(shrinkAnimation4);
    shrinkAnimations.add(shrinkAnimation5);
    shrinkAnimations.add(shrinkAnimation6);

    // The loop opens with the shrink run.
    runAnimations(shrinkAnimations);

    // Listeners are attached right after starting, before any frame runs: the end of the first
    // row's shrink starts all grow animations, and the end of the last row's grow starts the
    // shrinks again, so the cycle never stops by itself.
    shrinkAnimation1.setAnimationListener(new AnimationEndListener() {
      @Override public void onAnimationEnd(Animation animation) {
        runAnimations(growAnimations);
      }
    });

    growAnimation6.setAnimationListener(new AnimationEndListener() {
      @Override public void onAnimationEnd(Animation animation) {
        runAnimations(shrinkAnimations);
      }
    });
  }

  /**
   * A new animation set with fresh listeners is built each time the view is attached to a window.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startStreamingDiamondAnimation();
  }
}
