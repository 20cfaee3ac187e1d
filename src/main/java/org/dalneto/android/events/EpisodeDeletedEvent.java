/*
 * Carries an episode that a delete was attempted on, plus whether the deletion succeeded.
 */
package org.dalneto.android.events;

import org.dalneto.android.models.Episode;

/**
 * Fired when Episode has been deleted
 */
public class EpisodeDeletedEvent {
    private Episode episode;
    /**
     * False means the delete failed; the episode is reported either way.
     */
    private boolean success;

    public EpisodeDeletedEvent(Episode episode, boolean success) {
        this.episode = episode;
        this.success = success;
    }

    public Episode getEpisode() {
        return this.episode;
    }

    public boolean isSuccess() {
        return success;
    }
}
