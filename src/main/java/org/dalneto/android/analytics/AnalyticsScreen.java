/*
 * Lets a screen supply its analytics name, both as an enum and as a string.
 */
package org.dalneto.android.analytics;

import org.dalneto.android.analytics.AnalyticsKeys.ScreenName;

public interface AnalyticsScreen {
    ScreenName getAnalyticsScreenName();

    String getWNYCAnalyticsScreenName();
}
