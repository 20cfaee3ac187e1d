/*
 * Draws a row of round indicator dots inside a supplied LinearLayout, with the dot at oldSelection
 * enlarged and tinted blue and the rest small and grey. imageViews mirrors the container's
 * children in the same order, so every add or remove is applied to both. The constructor builds
 * the initial set and selects the first dot; updateNumIndicators grows or trims the set and
 * re-applies the selection, and updateSelection moves the highlight.
 */
package org.dalneto.android.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.dalneto.android.R;

public class StreamCounterIndicator {

  private ArrayList<ImageView> imageViews;
  private Context context;
  /**
   * Index of the highlighted dot; starts at 0 and is pulled back into range when dots are removed.
   */
  private int oldSelection;
  private int selectedSize;
  private int unselectedSize;
  private int marginSize;
  private LinearLayout container;

  public StreamCounterIndicator(Context context, int numIndicators,
      LinearLayout linearLayout) {
    this.context = context;
    imageViews = new ArrayList<>(numIndicators);
    container = linearLayout;
    selectedSize =
        (int) context.getResources().getDimension(R.dimen.selected_streaming_indicator);
    unselectedSize =
        (int) context.getResources().getDimension(R.dimen.unselected_streaming_indicator);
    marginSize = (int) context.getResources().getDimension(R.dimen.streaming_indicator_margin);
    initialize(numIndicators);
  }

  /**
   * Clears the container first so a reused layout doesn't keep old dots; with zero indicators
   * nothing is selected.
   */
  private void initialize(int numIndicators) {
    container.removeAllViews();
    imageViews.clear();
    for (int i = 0; i < numIndicators; i++) {
      ImageView indicator = getIndicator(i);
      container.addView(indicator);
      imageViews.add(indicator);
    }
    if (!imageViews.isEmpty()) {
      setSelected(imageViews.get(0));
    }
  }

  /**
   * New dots are appended unselected at the end; when shrinking, trailing dots are removed and the
   * selection is clamped.
   */
  public void updateNumIndicators(int size) {
    if (size > container.getChildCount()) {
      int indicatorsToAdd = size - container.getChildCount();
      for (int i = 0; i < indicatorsToAdd; i++) {
        ImageView indicator = getIndicator(i);
        container.addView(indicator);
        imageViews.add(indicator);
      }
    } else if (size < container.getChildCount()) {
      int indicatorsToRemove = container.getChildCount() - size;
      // The current dot is reset first because it may be among those about to be removed.
      setUnselected(imageViews.get(oldSelection));
      for (int i = 0; i < indicatorsToRemove; i++) {
        // Removing index size repeatedly deletes the trailing dots; for example going from 5 dots
        // to 3 removes index 3 twice, and a selection of 4 becomes 2.
        container.removeViewAt(size);
        imageViews.remove(size);
      }
      if (oldSelection >= size) {
        oldSelection = size - 1;
      }
    }
    updateSelection(oldSelection);
  }

  /**
   * Index must be within imageViews, since both the old and new positions are looked up.
   */
  public void updateSelection(int index) {
    setUnselected(imageViews.get(oldSelection));
    setSelected(imageViews.get(index));
    oldSelection = index;
  }

  private void setSelected(ImageView view) {
    view.setColorFilter(context.getResources().getColor(R.color.wnyc_blue));
    view.setLayoutParams(getLayoutParams(selectedSize));
  }

  private void setUnselected(ImageView view) {
    view.setLayoutParams(getLayoutParams(unselectedSize));
    view.setColorFilter(context.getResources().getColor(R.color.stream_default_indicator));
  }

  /**
   * Square params of the given size with a right margin, so selected and unselected dots differ
   * only in size.
   */
  @NonNull private LinearLayout.LayoutParams getLayoutParams(int size) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
    layoutParams.setMargins(0, 0, marginSize, 0);
    return layoutParams;
  }

  @NonNull private ImageView getIndicator(int i) {
    ImageView indicator = new ImageView(context);
    indicator.setImageResource(R.drawable.round_background);
    setUnselected(indicator);
    indicator.setTag(i);
    return indicator;
  }
}
