/*
 * Declares a single check: whether a connected active network exists.
 */
package org.dalneto.android;

import android.content.Context;

public interface NetworkConnectionManager {
    boolean isConnectedToActiveNetwork(Context context);
}
