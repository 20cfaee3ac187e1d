/*
 * Holds analytics sinks in static fields and sends each screen change to them. init builds a
 * GoogleAnalyticsLogger, a PlatformEventLogger and the preferences wrapper, and configures the
 * Flurry agent. It must run first, because the getters and setScreenName read these fields without
 * null checks. setScreenName reports the screen to each sink and saves it as the current screen.
 */
package org.dalneto.android.analytics;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Date;

import org.dalneto.android.analytics.AnalyticsKeys.ScreenName;
import org.dalneto.android.utils.WnycSharedPreferences;

public class AnalyticsManager {
    private static WnycSharedPreferences preferences;
    private static AnalyticsLogger logger;
    private static PlatformEventLogger platformEventLogger;

    public static void init(Application application) {
        logger = new GoogleAnalyticsLogger(application);
        platformEventLogger = new PlatformEventLogger(application);
        preferences = WnycSharedPreferences.getInstance(application);
        new FlurryAgent
                .Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogEnabled(true)
                .withLogLevel(Log.VERBOSE)
                .build(application.getApplicationContext(), "YOUR_FLURRY_API_KEY");
    }

    public static AnalyticsLogger getLogger() {
        return logger;
    }

    public static PlatformEventLogger getPlatformEventLogger() { return platformEventLogger;};

    public static void setScreenName(ScreenName name) {
        // Screens with no item pass cmsId 0 and a null item type.
        setScreenName(name, 0, null);
    }

    public static void setScreenName(ScreenName name, Integer cmsId, String itemType) {
        logger.setScreenName(name);
        FlurryAgent.logEvent(name.getAnalyticsName());
        // Uses the enum constant name, for example SAVED_EPISODES, not the "SavedEpisodes" form
        // that is sent to Flurry.
        platformEventLogger.logItemView(cmsId, itemType, name.toString(), new Date());
        preferences.setCurrentScreen(name.toString());
    }
}
