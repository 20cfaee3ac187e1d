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
        // Rows above the shift line move to the bottom and the rest move up. For example, a height
        // of 100 with 0.3 puts source rows 30 to 99 on top, followed by rows 0 to 29. The
        // percentage must lie between 0 and 1, or a row count goes negative.
        int aboveShiftHeight = (int) (destHeight * shiftPercentage);
        int belowShiftHeight = destHeight - aboveShiftHeight;

        int pixels[] = new int[destWidth * destHeight];

        // Fill the top of the pixel array with the source rows below the shift line
        source.getPixels(pixels, 0, destWidth, 0, aboveShiftHeight, destWidth, belowShiftHeight);

        // Fill the rest of the pixel array with the source rows above the shift line
        source.getPixels(pixels, destWidth * belowShiftHeight, destWidth, 0, 0, destWidth, aboveShiftHeight);

        dest.setPixels(pixels, 0, destWidth, 0, 0, destWidth, destHeight);
        // Picasso expects the source to be recycled when a new bitmap is returned.
        source.recycle();
        return dest;
    }

    @Override public String key() {
        // The key includes the percentage, so different shifts are cached separately.
        return TRANSFORMATION_SHIFT + shiftPercentage;
    }
}
