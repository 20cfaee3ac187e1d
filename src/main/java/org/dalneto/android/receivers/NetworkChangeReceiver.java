/*
 * Turns system connectivity-change broadcasts into a NetworkStateChangeEvent on the application's
 * shared BUS; getConnectivityIntentFilter supplies the matching action for registering this
 * receiver.
 */
package org.dalneto.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.OttoEvent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static IntentFilter getConnectivityIntentFilter() {
        return new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing from the intent is passed on, so subscribers must check network state
        // themselves.
        WnycApplication.BUS.post(new OttoEvent.NetworkStateChangeEvent());
    }
}
