/*
 * Starts the Capacitor bridge activity, then fixes its web view's text zoom at 100 percent.
 */
package org.dalneto.android;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.CapacitorWebView;

public class MainActivity extends BridgeActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets up the bridge; 100 renders page text at its
		// defined size without scaling.
		getBridge().getWebView().getSettings().setTextZoom(100);
	}


	protected CapacitorWebView createWebView(Context context, AttributeSet attrs) {
		return null;
	}
}
