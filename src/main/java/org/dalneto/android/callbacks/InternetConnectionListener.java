/*
 * Callbacks for a lost connection and for opening saved episodes.
 */
package org.dalneto.android.callbacks;

public interface InternetConnectionListener {
    void onNoInternetConnection();

    void onClickGoToSavedEpisodes();
}
