// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads, Google Play services), which no
// registry here serves. The stand-in ad view loads nothing, so no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
