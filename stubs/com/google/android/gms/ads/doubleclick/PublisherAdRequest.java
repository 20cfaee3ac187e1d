// Stand-in for Google Ad Manager's PublisherAdRequest (com.google.android.gms.ads.doubleclick, Google Play
// services), which no registry here serves: an empty request for the stand-in ad view, which loads nothing.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
