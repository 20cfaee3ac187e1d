/*
 * Subclasses give a layout id through getContentView. onCreate inflates and binds it, fetches the
 * analytics logger and preferences, and binds the player service. onResume runs onPreBusRegister,
 * registers this activity and the network subscriber on the bus, refreshes the bar and reports the
 * screen name. onPause unregisters both in reverse order. playerService stays null until the
 * connection callback arrives and again after a disconnect, so subclasses must check it before
 * use.
 */
package org.dalneto.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsCmsIdScreen;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.analytics.AnalyticsLogger;
import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.services.AudioPlayerService;
import org.dalneto.android.utils.WnycSharedPreferences;

/**
 * Base of every screen: lays out and binds the content view, registers on the bus while
 * resumed, stays bound to the player service while it runs and shows the no-internet bar.
 */
public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

	/**
	 * Every subclass layout must contain this id, because ButterKnife's required binding fails in
	 * onCreate otherwise.
	 */
	@BindView(R.id.no_internet_snackbar)
	FrameLayout noInternetSnackbar;

	protected AnalyticsLogger analyticsLogger;
	protected WnycSharedPreferences sharedPreferences;
	/**
	 * Set only by onServiceConnected and cleared by onServiceDisconnected.
	 */
	protected AudioPlayerService playerService;

	// Otto finds only the methods declared by the registered class, not its superclasses'.
	private final Object networkStateSubscriber = new Object() {
		@Subscribe
		public void networkStateChangeEvent(OttoEvent.NetworkStateChangeEvent event) {
			updateNetworkConnectivity();
		}
	};

	/**
	 * Layout resource inflated in onCreate; it must hold the snackbar view.
	 */
	protected abstract int getContentView();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		// Must follow setContentView, because binding looks views up in the inflated layout.
		ButterKnife.bind(this);

		analyticsLogger = AnalyticsManager.getLogger();
		sharedPreferences = WnycSharedPreferences.getInstance(this);

		bindPlayerService();
	}

	@Override
	protected void onResume() {
		super.onResume();

		onPreBusRegister();
		WnycApplication.BUS.register(this);
		WnycApplication.BUS.register(networkStateSubscriber);

		// Bus events report only later changes, so this call syncs the bar with the current state
		// on every resume.
		updateNetworkConnectivity();

		// The CMS-id form is checked only inside an AnalyticsScreen, so a screen that implements
		// only AnalyticsCmsIdScreen reports nothing.
		if (this instanceof AnalyticsScreen) {
			AnalyticsKeys.ScreenName screenName = ((AnalyticsScreen) this).getAnalyticsScreenName();
			if (this instanceof AnalyticsCmsIdScreen) {
				AnalyticsCmsIdScreen cmsIdScreen = (AnalyticsCmsIdScreen) this;
				AnalyticsManager.setScreenName(screenName, cmsIdScreen.getCmsId(), cmsIdScreen.getItemType());
			} else {
				AnalyticsManager.setScreenName(screenName);
			}
		}
	}

	@Override
	protected void onPause() {
		WnycApplication.BUS.unregister(networkStateSubscriber);
		WnycApplication.BUS.unregister(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Balances the bindService call made in onCreate, since this activity is the connection.
		unbindService(this);
		super.onDestroy();
	}

	/** Called before registering on the bus, which delivers the produced states at once. */
	protected void onPreBusRegister() {
	}

	/** Binds to the player service while it runs; does not start it. */
	protected void bindPlayerService() {
		// With flags 0 there is no auto-create, so onServiceConnected fires only once the service
		// has been started elsewhere.
		bindService(new Intent(this, AudioPlayerService.class), this, 0);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast works only if the service's onBind returns its LocalBinder, which holds for an
		// in-process service.
		playerService = ((AudioPlayerService.LocalBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		playerService = null;
	}

	private void updateNetworkConnectivity() {
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network is treated as DISCONNECTED, which shows the bar.
		onNetworkConnectivityUpdate(networkInfo != null ? networkInfo.getState() : NetworkInfo.State.DISCONNECTED);
	}

	protected void onNetworkConnectivityUpdate(NetworkInfo.State networkState) {
		// Any state other than CONNECTED, CONNECTING included, shows the bar; an override that
		// skips super loses this behaviour.
		noInternetSnackbar.setVisibility(networkState == NetworkInfo.State.CONNECTED ? View.GONE : View.VISIBLE);
	}
}
