/*
 * Groups the fixed string and integer keys used for analytics into one enum and four holder
 * classes of constants. ScreenName pairs each screen constant with the name reported for it.
 * Dimensions, Events, Labels and Categories hold the values named for analytics dimensions, event
 * names, labels and categories. Nothing here has state or behaviour beyond returning these
 * constants.
 */
package org.dalneto.android.analytics;

public class AnalyticsKeys {

	/**
	 * Each constant has two spellings: its Java name, such as SAVED_EPISODES, and analyticsName,
	 * such as "SavedEpisodes". AnalyticsManager.setScreenName sends the second to Flurry and the
	 * first to the platform event logger and to preferences, so renaming either one changes
	 * different reports.
	 */
	public enum ScreenName {
		HOME ("Home"), 
		SAVED_EPISODES ("SavedEpisodes"), 
		HISTORY ("History"), 
		SETTINGS ("Settings"), 
		ABOUT ("About"), 
		PROGRAM ("Program"), 
		EPISODE ("Episode"), 
		SCHEDULE ("Schedule"), 
		STREAM ("Stream"), 
		OTHER ("Other");

		private final String analyticsName;

		ScreenName(String analyticsName) {
			this.analyticsName = analyticsName;
		}

		/**
		 * Returns the camel-case form set by the constructor, unlike toString(), which gives the
		 * upper-case constant name.
		 */
		public String getAnalyticsName() {
			return analyticsName;
		}
	}

	/**
	 * Plain int keys numbered 3 through 6. Nothing checks them for clashes, so a new entry must
	 * take a number not already used here.
	 */
	public static class Dimensions {
        public static final int PROGRAM_NAME = 3;
        public static final int EPISODE_NAME = 4;
        public static final int IS_LIVE = 5;
        public static final int PLAYBACK_POSITION = 6;
	}

	public static class Events {
		public static final String LAUNCHED_STREAM = "Launched Stream";
		/**
		 * Ends with a space, so appending a name directly gives text such as "Clicked Settings".
		 */
		public static final String MENU_CLICK_PREFIX = "Clicked ";
		public static final String AUTO_DOWNLOAD_TOGGLE = "Auto Download Toggle";
		public static final String FINISHED_STORY = "Finished Story";
		public static final String STOP_STREAM = "Stop Stream";
		public static final String RESUME = "Resume";
		public static final String PAUSE = "Pause";
		public static final String LIVE_STREAM_PLAYBACK_ERROR = "Live Stream Playback Error";
		public static final String ON_DEMAND_PLAYBACK_ERROR = "On-Demand Playback Error";
        public static final String SCRUB_TIME = "Scrub Time";
        /**
         * The event text names fifteen seconds, but these constants hold only text, so changing a
         * skip length elsewhere leaves them unchanged.
         */
        public static final String SKIP_AHEAD = "Skip Fifteen Seconds Ahead";
        public static final String SKIP_BACK = "Skip Fifteen Seconds Back";
        public static final String DOWNLOAD_STORY = "Download Story from Saved List";
        public static final String BROWSE_SHOWS = "Click to Browse Shows";
        public static final String CLICK_DONATE = "Click Donate";
        public static final String CLICK_LINK = "Click Link";
        public static final String ADJUST_SLEEP_TIMER = "Adjust Sleep Timer";
        public static final String SLEEP_TIMER_STOP = "Click Stop";
        public static final String SLEEP_TIMER_START = "Click Start";
        public static final String SLEEP_TIMER_RESET = "Click Reset";
        public static final String MORE_INFO = "Clicks More Info";
        public static final String DELETE_STORY = "Delete Story from Saved List";
        public static final String ADD_STORY = "Add Story to Saved List";
        public static final String SHARE_STORY = "Share Story";
        public static final String OPEN_MENU = "Open Menu";
        public static final String OPENED_SHOW_SCREEN = "Opened Show Screen";
        public static final String CLOSE_PLAYER = "Close Player";
        public static final String OPEN_PLAYER = "Open Player";
        public static final String OPEN_SLEEP_TIMER = "Open Sleep Timer";
        public static final String PLAYED_ONDEMAND = "Played OnDemand";
	}

	public static class Labels {
		/**
		 * Lower case, unlike the other labels, which are in title case.
		 */
		public static final String ON = "on";
		public static final String OFF = "off";
		public static final String INTERNET_CONNECTION_DETECTED = "Internet Connection Detected";
		public static final String NO_INTERNET_CONNECTION_DETECTED = "No Internet Connection";
        public static final String MORE_TIME = "More Time";
        public static final String LESS_TIME = "Less Time";
        public static final String CONTACT_US = "Contact Us";
        public static final String ABOUT_WNYC = "About WNYC";
	}

	public static class Categories {
		/**
		 * The screen categories all begin with "Android"; PING and SOUND_ERRORS do not.
		 */
		public static final String PING = "2 Minute Ping";
		public static final String LIVE_PLAYER_SCREEN = "Android Live Player Screen";
		public static final String ON_DEMAND_PLAYER_SCREEN = "Android OnDemand Player Screen";
		public static final String SOUND_ERRORS = "Sound Errors";
		public static final String HOME_SCREEN = "Android Home Screen";
		public static final String SAVED_SCREEN = "Android Saved Screen";
		public static final String HISTORY_SCREEN = "Android History Screen";
		public static final String SETTINGS_SCREEN = "Android Settings Screen";
		public static final String ABOUT_WNYC_SCREEN = "Android About WNYC Screen";
        public static final String SHOW_SCREEN = "Android Show Screen";
        public static final String STORY_SCREEN = "Android Story Screen";
        public static final String SLEEP_TIMER_SCREEN = "Android Sleep Timer Screen";
        public static final String MENU_SCREEN = "Android Menu Screen";
	}


}
