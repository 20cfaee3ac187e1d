package org.dalneto.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.analytics.GoogleAnalyticsLogger;
import org.dalneto.android.analytics.PlatformEventLogger;
import org.dalneto.android.application.WnycApplication;
import org.robolectric.TestLifecycleApplication;

/**
 * The app's own application, started afresh for every test: after each test it ends the analytics timers
 * that this test's start-up began, which in a device's single process would run for the process' life.
 */
public class TestWnycApplication extends WnycApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The cast requires the logger to be a GoogleAnalyticsLogger; any other logger fails the
        // test with a ClassCastException.
        try {
            ((GoogleAnalyticsLogger) AnalyticsManager.getLogger()).stopHeartbeat();
            // The timers are private fields read by reflection. A renamed field fails the test
            // through the AssertionError below. A cancelled Timer cannot be reused, which is fine
            // because each test starts a fresh application.
            for (String timer : new String[] {"listenActionTimer", "itemViewTimer"}) {
                Field field = PlatformEventLogger.class.getDeclaredField(timer);
                field.setAccessible(true);
                ((Timer) field.get(AnalyticsManager.getPlatformEventLogger())).cancel();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
