/*
 * On process start, creates the app-wide Otto bus before anything else, then initializes the REST
 * client and analytics. ThreadEnforcer.ANY turns off Otto's own thread check, and the overridden
 * post replays posts from other threads through a main-looper Handler.
 */
package org.dalneto.android.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycSharedPreferences;

public class WnycApplication extends Application {
    /** Event bus of the app; events posted from background threads are delivered on the main thread. */
    public static Bus BUS;

    @Override
    public void onCreate() {
        super.onCreate();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        BUS = new Bus(ThreadEnforcer.ANY) {
            @Override
            public void post(Object event) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.post(event);
                } else {
                    mainHandler.post(() -> super.post(event));
                }
            }
        };
        RestClient.init();
        AnalyticsManager.init(this);
        WnycSharedPreferences preferences = WnycSharedPreferences.getInstance(this);
        // Only an empty stored id triggers the request, so later launches reuse the saved one.
        if (StringUtils.isEmpty(preferences.getBrowserId())) {
            RestClient.retrieveBrowserId(preferences::setBrowserId);
        }
    }
}
