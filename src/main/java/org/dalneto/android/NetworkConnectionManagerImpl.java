/*
 * Answers the connectivity check from the system ConnectivityManager. It returns true only when an
 * active network exists and reports itself connected, and false when there is no active network.
 */
package org.dalneto.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionManagerImpl implements NetworkConnectionManager {
    @Override
    public boolean isConnectedToActiveNetwork(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
