// Stand-in for Google Ad Manager's PublisherAdView (com.google.android.gms.ads.doubleclick, Google Play
// services), which no registry here serves: a plain view that loads nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends FrameLayout {
    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(PublisherAdRequest request) {
    }

    /**
     * The listener is dropped, so no load or failure callback ever comes, unlike the library.
     */
    public void setAdListener(AdListener listener) {
    }

    public void resume() {
    }

    public void pause() {
    }
}
