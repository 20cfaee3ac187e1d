/*
 * Declares the user and playback events the app reports, so callers depend on this contract rather
 * than on a particular analytics service. Most methods take the current screen name plus a label
 * string or a model object (episode, program or live stream) that describes what was acted on. A
 * few take a boolean that picks between two labels. The heartbeat pair starts and stops a
 * recurring ping rather than recording a single action.
 */
package org.dalneto.android.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;

/**
 * Analytics events the app can log.
 *
 * Each method in this interface logs one event for whatever services the implementation reports to.
 */

public interface AnalyticsLogger {
    /**
     * Records a screen view rather than an action event.
     */
    void setScreenName(AnalyticsKeys.ScreenName name);

    void startHeartbeat();

    void stopHeartbeat();

    void logPlayedOnDemand(@NonNull String screenName, @NonNull Episode episode);

    void logNowPlayingLaunched(@NonNull String screenName);

    void logLinkClicked(String screenName, String label);

    void logMenuItemClicked(String itemName);

    void logStartSleepTimer();

    void logStopSleepTimer();

    void logAdjustSleepTimer(boolean moreTime);

    void logBrowseShowsClicked();

    void logDownloadStoryClicked(@NonNull Episode episode);

    void logMoreInfoClicked(String screenName, @NonNull Episode episode);

    void logDeleteStory(@NonNull Episode episode);

    void logAddStory(String screenName, @NonNull Episode episode);

    void logOpenMenu(String screenName);

    void logShareStory(String screenName, @NonNull Episode episode);

    void logShowClicked(@NonNull Program program);

    void logResetSleepTimer();

    void logDonateClicked(String screenName, String label);

    void logSkipAhead(String screenName, String label);

    void logSkipBack(String screenName, String label);

    void logScrubTime(String screenName, String label);

    void logOpenSleepTimer(String screenName);

    void logClosePlayer(String screenName);

    void logPause(String screenName, String label);

    void logResume(String screenName, String label);

    void logStopStream(String screenName, String label);

    /**
     * Declared nullable; the Google implementation catches the failure from a null episode and
     * sends nothing.
     */
    void logFinishedStory(@Nullable Episode episode);

    void logLaunchedStream(@NonNull LiveStream stream);

    void logAutoDownloadToggle(boolean enabled);

    /**
     * type and code are the raw MediaPlayer error what and extra values, which the implementation
     * turns into readable names.
     */
    void logSoundError(String screenName, String label, int type, int code);

    void logStreamDrop(String screenName, String label, String streamName);
}
