/*
 * Shows an about screen. Its layout comes from getContentView, the version text is filled with a
 * fixed string, and the shared toolbar is reset into a titled bar with a back arrow. Links in the
 * description text are made clickable. Playback status events arrive through an Otto subscriber
 * and are handed to the inherited equalizer logic, so the indicator stays current on this screen.
 * Analytics gets two names for the screen, an enum key and a plain string.
 */
package org.dalneto.android.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.events.OttoEvent;

public class AboutWnycActivity extends BaseEqualizerActivity implements AnalyticsScreen {

	public static final String TAG = AboutWnycActivity.class.getSimpleName();

	@BindView(R.id.version_number)
    TextView versionName;
    @BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.home_image_view)
    View homeSettingButton;
	@BindView(R.id.toolbar_title)
	TextView toolbarTitle;
	@BindView(R.id.toobar_wnyc_logo)
	ImageView toolbarWnycLogo;
	@BindView(R.id.wnyc_description)
	TextView wnycDescription;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The bound view fields are used just after this call, so the base onCreate has to run
		// before them.
		super.onCreate(savedInstanceState);

		// The version is a literal, not read from package info, so it has to be edited by hand
		// when it changes.
		versionName.setText("3.0.12");

		setupToolbar();

		// Without LinkMovementMethod, links in the description are drawn but do not respond to
		// taps.
		wnycDescription.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
		return AnalyticsKeys.ScreenName.ABOUT;
	}

	/**
	 * Otto calls this for each posted PlaybackStatusEvent while this object is registered on the
	 * bus.
	 */
	@Subscribe
	public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent playbackStatusEvent) {
		updateEqualizerUi(playbackStatusEvent);
	}

	@Override protected int getContentView() {
		return R.layout.activity_about_wnyc;
	}

	@Override public String getWNYCAnalyticsScreenName() {
		return "Android About WNYC Screen";
	}

    private void setupToolbar() {
        // Zero insets let the custom title start at the toolbar edge, and only the title and back
        // arrow stay visible.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbarWnycLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.toolbar_about_title);
		toolbarTitle.setVisibility(View.VISIBLE);

        homeSettingButton.setVisibility(View.GONE);

        Drawable backButtonDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);

        // getDrawable may return null. The tint is then skipped, and setNavigationIcon(null)
        // leaves the toolbar without a navigation icon.
        if (backButtonDrawable != null) {
            backButtonDrawable.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.black, null), PorterDuff.Mode.SRC_IN);
        }

        toolbar.setNavigationIcon(backButtonDrawable);
        // finish closes only this activity, which returns the user to the previous screen.
        toolbar.setNavigationOnClickListener(v -> finish());
}
}
