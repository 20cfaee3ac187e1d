package org.dalneto.android.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
    private final int targetHeight;
    private final View view;
    private final View trackInfoView;
    private final View pledgeView;
    private final View bottomContainerView;
    private final boolean down;
    private final int originalHeight;
    int prevHeight;

    public ExpandAnimation(
            View view,
            View trackInfoView,
            View pledgeView,
            View bottomContainerView,
            int targetHeight,
            boolean down,
            int originalHeight
    ) {
        this.view = view;
        this.trackInfoView = trackInfoView;
        this.pledgeView = pledgeView;
        this.bottomContainerView = bottomContainerView;
        this.targetHeight = targetHeight;
        this.down = down;
        this.originalHeight = originalHeight;
        this.prevHeight = -1;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;

        if (down) {
            newHeight = originalHeight + (int) ((targetHeight - originalHeight) * interpolatedTime);
        } else {
            newHeight = originalHeight + (int) ((targetHeight - originalHeight) * (1 - interpolatedTime));
        }

        if (prevHeight == -1) {
            prevHeight = newHeight;
        }

        view.getLayoutParams().height = newHeight;

        final int halfHeightChange = newHeight / 2 - prevHeight / 2;

        view.setY(view.getY() - halfHeightChange);
        view.requestLayout();

        trackInfoView.setY(trackInfoView.getY() - halfHeightChange);
        trackInfoView.requestLayout();

        pledgeView.setY(pledgeView.getY() + halfHeightChange);
        pledgeView.requestLayout();

        bottomContainerView.setY(bottomContainerView.getY() + halfHeightChange);
        bottomContainerView.requestLayout();

        prevHeight = newHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
