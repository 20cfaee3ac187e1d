package org.dalneto.android.events;

import org.dalneto.android.models.Episode;

/**
 * Fired when Episode deletion has been requested
 */
public class DeleteEpisodeRequestEvent {
    private Episode episode;

    public DeleteEpisodeRequestEvent(Episode episode) {
        this.episode = episode;
    }

    public Episode getEpisode() {
        return this.episode;
    }
}
