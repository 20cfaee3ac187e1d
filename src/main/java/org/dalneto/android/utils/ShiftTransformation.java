package org.dalneto.android.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ShiftTransformation implements Transformation {
    private static final String TRANSFORMATION_SHIFT = "Shift";

    private final double shiftPercentage;
    public ShiftTransformation(double percent) {
        this.shiftPercentage = percent;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int destHeight = source.getHeight();
        int destWidth = source.getWidth();
        Bitmap dest = Bitmap.createBitmap(destWidth, destHeight, source.getConfig());
        int bottomRightHeight = (int) (destHeight * shiftPercentage);
        int topRightHeight = destHeight - bottomRightHeight;

        int pixels[] = new int[destWidth * destHeight];

        // Fill the top of the pixel array with the source rows below the shift line
        source.getPixels(pixels, 0, destWidth, 0, bottomRightHeight, destWidth, topRightHeight);

        // Fill the rest of the pixel array with the source rows above the shift line
        source.getPixels(pixels, destWidth * topRightHeight, destWidth, 0, 0, destWidth, bottomRightHeight);

        dest.setPixels(pixels, 0, destWidth, 0, 0, destWidth, destHeight);
        source.recycle();
        return dest;
    }

    @Override public String key() {
        return TRANSFORMATION_SHIFT + shiftPercentage;
    }
}
