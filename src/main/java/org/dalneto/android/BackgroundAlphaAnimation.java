package org.dalneto.android;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fades the toolbar background and title in or out while the header scrolls under it;
 * the back button goes from white on the transparent bar to black on the opaque one.
 */
public class BackgroundAlphaAnimation extends Animation {
    private final int fromAlpha;
    private final int toAlpha;
    private final RelativeLayout toolbarWrapper;
    private final TextView toolbarTitle;
    private final ImageView backButton;
    private final Drawable backDrawable;

    public BackgroundAlphaAnimation(int fromAlpha, int toAlpha, RelativeLayout toolbarWrapper,
                                    TextView toolbarTitle, ImageView backButton, Drawable backDrawable) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.toolbarWrapper = toolbarWrapper;
        this.toolbarTitle = toolbarTitle;
        this.backButton = backButton;
        this.backDrawable = backDrawable;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int alpha = (int) (fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
        toolbarWrapper.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        toolbarTitle.setTextColor(Color.argb(alpha, 0, 0, 0));
        int shade = 255 - alpha;
        backButton.setImageDrawable(backDrawable);
        backButton.setColorFilter(Color.rgb(shade, shade, shade));
    }
}
