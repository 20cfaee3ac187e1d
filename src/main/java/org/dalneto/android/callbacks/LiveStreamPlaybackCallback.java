/*
 * Lets a screen query the host's live playback state and forward play/pause taps.
 */
package org.dalneto.android.callbacks;

import org.dalneto.android.models.LiveStream;

public interface LiveStreamPlaybackCallback {
    LiveStream getCurrentLiveStream();

    boolean isPlayerPlaying();

    boolean isLiveStream();

    void onPlayPauseButtonClicked(LiveStream liveStream);
}
