/*
 * Abstract base for screens with a playback equalizer indicator. Subclasses pass in playback
 * status, and the view is shown and animated, shown and frozen, or hidden to match. Tapping the
 * equalizer logs an analytics event with the screen's name and opens StreamingActivity. The back
 * button uses the normal back handling. Before bus registration the equalizer is hidden until a
 * status event arrives.
 */
package org.dalneto.android.activities;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.views.WnycEqualizerView;

public abstract class BaseEqualizerActivity extends BaseActivity implements AnalyticsScreen {

	@BindView(R.id.equalizer_view)
	public WnycEqualizerView equalizerView;

	private OttoEvent.PlaybackStatusEvent lastPlaybackStatusEvent;

	protected void updateEqualizerUi(OttoEvent.PlaybackStatusEvent playbackStatusEvent) {
		lastPlaybackStatusEvent = playbackStatusEvent;
		updateEqualizerUi(lastPlaybackStatusEvent.isAlive(), lastPlaybackStatusEvent.isPlaying());
	}

	protected void updateEqualizerUi(boolean isPlayerAlive, boolean isPlaying) {
		// The check covers calls made after unbind, which sets this field to null.
		if (equalizerView != null) {
			// Example: alive and not playing shows the view with its bars stopped, while not alive
			// hides it whatever isPlaying is.
			if (isPlayerAlive) {
				showEqualizer();
				if (isPlaying) {
					equalizerView.animateBars();
				}
				else {
					equalizerView.stopBars();
				}
			}
			else {
				hideEqualizer();
			}
		}
	}

	private void showEqualizer() {
		equalizerView.setVisibility(View.VISIBLE);
	}

	private void hideEqualizer() {
		equalizerView.setVisibility(View.GONE);
	}

	@OnClick(R.id.equalizer_view)
	public void openStreamingActivity() {
		String screenToTrack = getWNYCAnalyticsScreenName();

		analyticsLogger.logNowPlayingLaunched(screenToTrack);

		Intent intent = new Intent(this, StreamingActivity.class);
		// The keepState extra is set to true for StreamingActivity to read.
		intent.putExtra("keepState", true);
		startActivity(intent);
	}

	@OnClick(R.id.back_button)
	public void goBack() {
		onBackPressed();
	}

	@Override
	protected void onPreBusRegister() {
		super.onPreBusRegister();

		// Hiding here keeps a stale indicator from showing until the first playback event arrives.
		hideEqualizer();
	}
}
