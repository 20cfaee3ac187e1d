package org.dalneto.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.dalneto.android.R;
import org.dalneto.android.models.Program;

import timber.log.Timber;

/**
 * Utilities for common scenarios
 */
public class WnycUtils {
    public static final String EPISODE_DURATION_DELIMITER = ":";
    public static final int EPISODE_DURATION_SEGS_MIN = 2;
    public static final int EPISODE_DURATION_SEGS_MAX = 3;

    public static String formatDigitString(int number) {
        String numAsString = String.valueOf(number);
        if (number < 10) {
            numAsString = "0" + numAsString;
        }
        return numAsString;
    }

    /**
     * Parses an episode duration string into total seconds
     * <p>
     * Accepts strings like "1:00", "1:00:00", "120" (s)
     * <p>
     * If string cannot be parsed, returns 0
     *
     * @param duration -- episode duration string
     * @return -- duration in seconds
     */
    public static int getEpisodeDurationSecs(String duration) {
        if (!duration.isEmpty() && TextUtils.isDigitsOnly(duration)) {
            return Integer.valueOf(duration); // digits only -> already in seconds
        } else if (duration.contains(EPISODE_DURATION_DELIMITER)) {

            String[] segments = duration.split(EPISODE_DURATION_DELIMITER);
            int numSegs = segments.length;

            if (numSegs >= EPISODE_DURATION_SEGS_MIN && numSegs <= EPISODE_DURATION_SEGS_MAX) {

                // indicates mm:ss or hh:mm:ss
                // starting backwards, add up segments
                // accounting for the cumulative multiplier to represent
                // 1, 60, and 60^2
                int seconds = 0;
                int multiplier = 1;

                for (int segIndex = 0; segIndex < numSegs; segIndex++) {
                    try {
                        seconds += Integer.valueOf(segments[numSegs - segIndex - 1].trim()) * multiplier;
                    } catch (NumberFormatException e) {
                        Timber.e(e, "cannot parse episode duration segment in %s", duration);
                        return 0;
                    }

                    multiplier *= 60;
                }

                return seconds;
            }
        }

        // if we can't parse...
        return 0;
    }

    /**
     * Accepts a view which will typically be its own view regardless of layout xml, for example the View of a round rect drawable.
     * Tints that view with the given {@param color}
     *
     * @param color @ColorInt int in 0xAARRGGBB format.
     */
    public static View tintBackgroundColor(View view, @ColorInt int color) {
        final Drawable d = view.getBackground().mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setBackground(d);
        return view;
    }

    /**
     * Returns a @ColorInt value for the given 6-character hex color, adding 100% alpha value.
     */
    @ColorInt
    public static int getColorWithAlpha(String hexColor) {
        return getColorWithAlpha(hexColor, 1.0f);
    }

    /**
     * Returns a @ColorInt value for the given 6-character hex color with the given {@param alpha} value.
     */
    @ColorInt
    public static int getColorWithAlpha(String hexColor, float alpha) {
        return (Math.round(alpha * 255) << 24) | Integer.parseInt(hexColor, 16);
    }

    /**
     * Returns a suitable text size based on the provided resource dimension IDs (covering default/preferred size, smaller size, and maximum width)
     * <p>
     * If a string can be fit at preferred size, returns that size. If it doesn't fit, returns the smaller size.
     */
    public static float getSuitableTextSizePx(Context context, String stringToFit, @DimenRes int defaultTextSizeDimenId,
                                              @DimenRes int smallTextSizeDimenId, @DimenRes int maxTextWidthDimenId) {
        final Resources res = context.getResources();
        final float defaultTextSizePx = res.getDimension(defaultTextSizeDimenId);
        final float smallTextSizePx = res.getDimension(smallTextSizeDimenId);
        final float maxTextWidthPx = res.getDimension(maxTextWidthDimenId);

        final Paint paint = new Paint();
        paint.setTextSize(defaultTextSizePx);

        if (paint.measureText(stringToFit) <= maxTextWidthPx) {
            return defaultTextSizePx;
        }

        return smallTextSizePx;
    }

    public static void setWallpaperImage(Context context, Program program, ImageView background) {
        RequestCreator requestCreator = Picasso.with(context)
                                               .load(R.drawable.default_background);
        ColorDrawable errorDrawable = new ColorDrawable(Color.GRAY);
        requestCreator.config(Bitmap.Config.RGB_565).fit().centerCrop().placeholder(errorDrawable)
                      .error(errorDrawable).into(background);
    }

    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        view.setLayoutParams(params);
    }

}
