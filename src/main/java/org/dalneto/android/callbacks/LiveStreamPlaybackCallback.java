package org.dalneto.android.callbacks;

import org.dalneto.android.models.LiveStream;

public interface LiveStreamPlaybackCallback {
    LiveStream getCurrentLiveStream();

    boolean isPLayerPlaying();

    boolean isLiveStream();

    void onPlayPauseButtonClicked(LiveStream liveStream);
}
