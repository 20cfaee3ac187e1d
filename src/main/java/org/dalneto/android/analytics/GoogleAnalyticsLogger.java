/*
 * Reports app events to Google Analytics through one Tracker built from an XML tracker
 * configuration. Each log method builds an EventBuilder hit, takes its category from either a
 * fixed screen category or the caller's screen name, optionally adds a label, and sends it on the
 * shared tracker. A java.util.Timer, started from the constructor, sends a ping event every two
 * minutes until stopHeartbeat cancels it. Sound errors put the screen name and readable
 * MediaPlayer error names into the event action, so they group under one category.
 */
package org.dalneto.android.analytics;

import android.app.Application;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.TimerTask;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsKeys.Categories;
import org.dalneto.android.analytics.AnalyticsKeys.Events;
import org.dalneto.android.analytics.AnalyticsKeys.Labels;
import org.dalneto.android.analytics.AnalyticsKeys.ScreenName;
import org.dalneto.android.application.Constants;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.StringUtils;

public class GoogleAnalyticsLogger implements AnalyticsLogger {

    /**
	 * Maximum length of values abbreviated before sending them to Google Analytics.
	 */
	private static final int CHARACTER_LIMIT = 128;

	/**
	 * Created once in the constructor and shared by every hit, including the pings sent from the
	 * heartbeat timer's thread.
	 */
	private final Tracker tracker;
	/**
	 * Holds the running heartbeat timer, or null after stopHeartbeat; each startHeartbeat call
	 * assigns a new one.
	 */
	private Timer heartbeatTimer;

    /**
     * Construction has side effects: it configures the tracker and starts the heartbeat at once,
     * so the first ping goes out as soon as the logger exists.
     */
    public GoogleAnalyticsLogger(Application application) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
        tracker = analytics.newTracker(R.xml.release_google_analytics_tracker);
        // Sets the Measurement Protocol user ID parameter, so hits from this install carry
        // Constants.USER_AGENT as their user ID.
        tracker.set("&uid", Constants.USER_AGENT);
        startHeartbeat();
    }

	/**
	 * The name is set on the tracker before the screen view is built, so the view hit is
	 * attributed to it, and the value stays on the tracker for later hits as well.
	 */
	public void setScreenName(ScreenName name) {
		tracker.setScreenName(name.getAnalyticsName());
		tracker.send(new ScreenViewBuilder().build());

	}
	
	/**
	 * The category is the caller's screen name rather than a fixed category, and the label is the
	 * episode's analytics description; the other screen-name story events follow the same pattern.
	 */
	public void logPlayedOnDemand(@NonNull String screenName, @NonNull Episode episode) {
		EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.PLAYED_ONDEMAND);
		event.setLabel(episode.getAnalyticsDescription());
		tracker.send(event.build());
	}
	
	public void logNowPlayingLaunched(String screenName) {
		EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.OPEN_PLAYER);
		tracker.send(event.build());
	}

    public void logLinkClicked(String screenName, String linkUrl) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.CLICK_LINK);
        event.setLabel(linkUrl);
        tracker.send(event.build());
    }

	/**
	 * The item name is appended to the action rather than used as a label, so each menu item
	 * appears as its own action; for example, an item named Settings gives MENU_CLICK_PREFIX
	 * followed by Settings.
	 */
	public void logMenuItemClicked(String itemName) {
        EventBuilder event = new HitBuilders.EventBuilder(Categories.MENU_SCREEN, Events.MENU_CLICK_PREFIX + itemName);
		tracker.send(event.build());
	}

	public void logStartSleepTimer() {
		EventBuilder event = new HitBuilders.EventBuilder(Categories.SLEEP_TIMER_SCREEN, Events.SLEEP_TIMER_START);
		tracker.send(event.build());
	}

	public void logStopSleepTimer() {
		EventBuilder event = new HitBuilders.EventBuilder(Categories.SLEEP_TIMER_SCREEN, Events.SLEEP_TIMER_STOP);
		tracker.send(event.build());
	}

    public void logResetSleepTimer() {
        EventBuilder event = new HitBuilders.EventBuilder(Categories.SLEEP_TIMER_SCREEN, Events.SLEEP_TIMER_RESET);
        tracker.send(event.build());
    }

    /**
     * The direction becomes the label under a single ADJUST_SLEEP_TIMER action: true gives
     * MORE_TIME and false gives LESS_TIME.
     */
    public void logAdjustSleepTimer(boolean increased) {
        EventBuilder event = new EventBuilder(Categories.SLEEP_TIMER_SCREEN, Events.ADJUST_SLEEP_TIMER);
        if (increased) {
            event.setLabel(Labels.MORE_TIME);
        } else {
            event.setLabel(Labels.LESS_TIME);
        }
        tracker.send(event.build());
    }

    public void logBrowseShowsClicked() {
        EventBuilder event = new HitBuilders.EventBuilder(Categories.SAVED_SCREEN, Events.BROWSE_SHOWS);
        tracker.send(event.build());
    }

    public void logDownloadStoryClicked(@NonNull Episode episode) {
        EventBuilder event = new EventBuilder(Categories.SAVED_SCREEN, Events.DOWNLOAD_STORY);
        event.setLabel(episode.getAnalyticsDescription());
        tracker.send(event.build());
    }

    public void logMoreInfoClicked(String screenName, @NonNull Episode episode) {
        EventBuilder event = new EventBuilder(screenName, Events.MORE_INFO);
        event.setLabel(episode.getAnalyticsDescription());
        tracker.send(event.build());
    }

    public void logDeleteStory(@NonNull Episode episode) {
        EventBuilder event = new EventBuilder(Categories.SAVED_SCREEN, Events.DELETE_STORY);
        event.setLabel(episode.getAnalyticsDescription());
        tracker.send(event.build());
    }

    public void logAddStory(String screenName, @NonNull Episode episode) {
        EventBuilder event = new EventBuilder(screenName, Events.ADD_STORY);
        event.setLabel(episode.getAnalyticsDescription());
        tracker.send(event.build());
    }

    public void logShareStory(String screenName, @NonNull Episode episode) {
        EventBuilder event = new EventBuilder(screenName, Events.SHARE_STORY);
        event.setLabel(episode.getAnalyticsDescription());
        tracker.send(event.build());
    }

    public void logOpenMenu(String screenName) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.OPEN_MENU);
        tracker.send(event.build());
    }

    /**
     * Logged under the home screen category whatever screen the tap came from, with the program
     * title as label.
     */
    public void logShowClicked(@NonNull Program program) {
        EventBuilder event = new HitBuilders.EventBuilder(Categories.HOME_SCREEN, Events.OPENED_SHOW_SCREEN);
        event.setLabel(program.getTitle());
        tracker.send(event.build());
    }

    public void logDonateClicked(String screenName, String source) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.CLICK_DONATE);
        event.setLabel(source);
        tracker.send(event.build());
    }

    public void logSkipAhead(String screenName, String storyDescription) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.SKIP_AHEAD);
        event.setLabel(storyDescription);
        tracker.send(event.build());
    }

    public void logSkipBack(String screenName, String storyDescription) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.SKIP_BACK);
        event.setLabel(storyDescription);
        tracker.send(event.build());
    }

    public void logScrubTime(String screenName, String storyDescription) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.SCRUB_TIME);
        event.setLabel(storyDescription);
        tracker.send(event.build());
    }

    public void logOpenSleepTimer(String screenName) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.OPEN_SLEEP_TIMER);
        tracker.send(event.build());
    }

    public void logClosePlayer(String screenName) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.CLOSE_PLAYER);
        tracker.send(event.build());
    }

    public void logPause(String screenName, String logLabel) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.PAUSE);
        event.setLabel(logLabel);
        tracker.send(event.build());
    }

    public void logResume(String screenName, String streamName) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.RESUME);
        event.setLabel(streamName);
        tracker.send(event.build());
    }

    public void logStopStream(String screenName, String streamName) {
        EventBuilder event = new HitBuilders.EventBuilder(screenName, Events.STOP_STREAM);
        event.setLabel(streamName);
        tracker.send(event.build());
    }

	/**
	 * Any exception raised while building or sending is caught and dropped, including the
	 * NullPointerException that a null episode causes at getAnalyticsDescription, so the event is
	 * just not sent and the caller sees no error.
	 */
	public void logFinishedStory(@Nullable Episode episode) {
	    try {
            EventBuilder event = new HitBuilders.EventBuilder(Categories.ON_DEMAND_PLAYER_SCREEN, Events.FINISHED_STORY);
            event.setLabel(episode.getAnalyticsDescription());
            tracker.send(event.build());
        } catch (Exception e) {

        }
	}

    public void logLaunchedStream(@NonNull LiveStream stream) {
        EventBuilder event = new HitBuilders.EventBuilder(Categories.HOME_SCREEN, Events.LAUNCHED_STREAM);
        event.setLabel(stream.getName());
        tracker.send(event.build());
    }

	/**
	 * The flag maps to the ON or OFF label under a single settings action.
	 */
	public void logAutoDownloadToggle(boolean enabled) {
		EventBuilder  event = new HitBuilders.EventBuilder(Categories.SETTINGS_SCREEN, Events.AUTO_DOWNLOAD_TOGGLE);
		String label;
		if (enabled) {
			label = Labels.ON;
		} else {
			label = Labels.OFF;
		}
		event.setLabel(label);
		tracker.send(event.build());
	}

	/**
	 * Turns the raw MediaPlayer what and extra codes into readable names, then packs the screen,
	 * what and extra into the action and uses the title as label.
	 */
	public void logSoundError(String screenName, String title, int what, int extra) {
		String errorWhat;
		// Only the two MediaPlayer what constants get names; any other value is kept as a number,
		// so what = 42 gives "UNKNOWN TYPE: 42".
		switch (what) {

		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			errorWhat =  "MEDIA_ERROR_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			errorWhat = "MEDIA_ERROR_SERVER_DIED";
			break;
		default:
			errorWhat = "UNKNOWN TYPE: " + what;
		}

		
		String errorExtra;
		// Extra codes that match no case fall back to "UNKNOWN CODE: " plus the value, so the raw
		// code still reaches the report.
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			errorExtra = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			errorExtra = "MEDIA_ERROR_UNSUPPORTED";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			errorExtra = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			errorExtra = "MEDIA_ERROR_TIMED_OUT";
			break;
		case -1005:
			errorExtra = "MEDIA_ERROR_CONNECTION_LOST";
			break;
		default:
			errorExtra = "UNKNOWN CODE: " + extra;


		}
		// Pipe-separated action: screen "Player" with MEDIA_ERROR_SERVER_DIED and MEDIA_ERROR_IO
		// gives "Player|MEDIA_ERROR_SERVER_DIED|MEDIA_ERROR_IO", so hits with the same screen and
		// error pair group together.
		EventBuilder event = new HitBuilders.EventBuilder(Categories.SOUND_ERRORS, screenName + "|" + errorWhat + "|" + errorExtra);
		event.setLabel(title);
		tracker.send(event.build());
		
	}

	public void logStreamDrop(String screenName, String title, String description) {

		// Shares the SOUND_ERRORS category with logSoundError; the action joins the screen name
		// and description with a pipe, and the title is the label.
		EventBuilder event = new HitBuilders.EventBuilder(Categories.SOUND_ERRORS, screenName + "|" + description);
		event.setLabel(title);
		tracker.send(event.build());
	}

    /**
     * Sends a ping event right away and then every two minutes.
     */

	public void startHeartbeat() {
		// A new Timer on each call; it runs its task on its own background thread, so the
		// tracker.send below runs off the caller's thread.
		heartbeatTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Ping hits carry the PING category, an empty action and no label.
				EventBuilder event = new HitBuilders.EventBuilder(Categories.PING, "");
				tracker.send(event.build());
			}
		};
		// 1000 ms × 60 × 2 = 120000 ms.
		long period = 1000 * 60 * 2; // Execute every two minutes.
		// An initial delay of zero sends the first ping at once; schedule uses fixed-delay
		// execution, so a late run shifts the runs that follow instead of catching up.
		heartbeatTimer.schedule(task, 0, period);
	}

	public void stopHeartbeat() {
		try {
			// With no timer running, heartbeatTimer is null and cancel throws; the empty catch
			// absorbs that, so stopping twice or before any start does nothing.
			heartbeatTimer.cancel();
		} catch (Exception e) {
		} finally {
			// Cleared in finally so the field shows that no heartbeat is active, whether or not
			// cancel succeeded.
			heartbeatTimer = null;
		}
	}


	private String abbreviateString(String value) {
		return StringUtils.abbreviateString(value, CHARACTER_LIMIT);
	}

}
