package org.dalneto.android.application;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/** Bold and regular weights of a text view's typeface (the app ships no font files). */
public class FontPath {
    public static void setFontBold(Context context, TextView textView) {
        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.BOLD));
    }

    public static void setFontRegular(Context context, TextView textView) {
        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
    }
}
