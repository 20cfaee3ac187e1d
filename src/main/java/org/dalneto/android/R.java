package org.dalneto.android;

public final class R {
	private R() {
	}

	public static final class color {
		public static int colorAccent = 2131034159;
		public static int colorPrimary = 2131034160;
		public static int colorPrimaryDark = 2131034161;
		public static int customColorAccent = 2131034173;
		public static int ic_launcher_background = 2131034184;

		private color() {
		}
	}

	public static final class drawable {
		public static int ic_launcher_background = 2131165308;
		public static int ic_launcher_foreground = 2131165309;
		public static int ic_stat_notification_default = 2131165310;
		public static int splash = 2131165326;

		private drawable() {
		}
	}

	public static final class layout {
		public static int activity_main = 2131427356;

		private layout() {
		}
	}

	public static final class mipmap {
		public static int ic_launcher = 2131492864;
		public static int ic_launcher_background = 2131492865;
		public static int ic_launcher_foreground = 2131492866;
		public static int ic_launcher_round = 2131492867;

		private mipmap() {
		}
	}

	public static final class raw {
		public static int notification = 2131558401;

		private raw() {
		}
	}

	public static final class string {
		public static int app_name = 2131623965;
		public static int custom_url_scheme = 2131623992;
		public static int gcm_defaultSenderId = 2131624006;
		public static int google_api_key = 2131624007;
		public static int google_app_id = 2131624008;
		public static int google_crash_reporting_api_key = 2131624009;
		public static int google_storage_bucket = 2131624010;
		public static int package_name = 2131624012;
		public static int project_id = 2131624013;
		public static int title_activity_main = 2131624016;

		private string() {
		}
	}

	public static final class style {
		public static int AppTheme = 2131689477;
		public static int AppTheme_NoActionBar = 2131689478;
		public static int AppTheme_NoActionBarLaunch = 2131689479;

		private style() {
		}
	}

	public static final class xml {
		public static int config = 2131820544;
		public static int file_paths = 2131820545;

		private xml() {
		}
	}
}
