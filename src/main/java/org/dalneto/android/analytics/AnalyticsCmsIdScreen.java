/*
 * Declares getters for a screen's cmsId and item type.
 */
package org.dalneto.android.analytics;

public interface AnalyticsCmsIdScreen {
    Integer getCmsId();
    String getItemType();
}
