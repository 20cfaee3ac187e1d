// Stand-in for Google Analytics (com.google.android.gms.analytics, Google Play services), which no
// registry here serves. It sends nothing: each tracker keeps the hits it is given. Unlike the library,
// newTracker returns the same Tracker for the same configuration, so tests can read its hits.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<Integer, Tracker> trackers = new HashMap<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(int configResId) {
        return trackers.computeIfAbsent(configResId, id -> new Tracker());
    }
}
