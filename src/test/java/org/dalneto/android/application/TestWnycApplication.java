package org.dalneto.android.application;

import java.lang.reflect.Field;
import java.util.Timer;

import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.analytics.PlatformEventLogger;

/**
 * The app as the tests run it (robolectric.properties): each test's application ends with the test,
 * and with it the PlatformEventLogger's sending timers, which on a device run for the life of the process.
 */
public class TestWnycApplication extends WnycApplication {
    @Override
    public void onTerminate() {
        try {
            for (String name : new String[] {"listenActionTimer", "itemViewTimer"}) {
                Field timer = PlatformEventLogger.class.getDeclaredField(name);
                timer.setAccessible(true);
                ((Timer) timer.get(AnalyticsManager.getPlatformEventLogger())).cancel();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
