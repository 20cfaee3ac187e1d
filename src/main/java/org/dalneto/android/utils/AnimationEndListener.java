package org.dalneto.android.utils;

import android.view.animation.Animation;

/**
 * Simple class to ease listening to the end of an animation by only implementing one method
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }


}
