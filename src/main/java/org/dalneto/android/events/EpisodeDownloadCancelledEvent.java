/*
 * Carries the episode whose download was cancelled.
 */
package org.dalneto.android.events;

import org.dalneto.android.models.Episode;

public class EpisodeDownloadCancelledEvent {
    
    /**
     * Package-private, so classes in this package can read or replace it directly.
     */
    Episode episode;
    
    public EpisodeDownloadCancelledEvent(Episode episode) {
        this.episode = episode;
    }
    
    public Episode getEpisode() {
        return this.episode;
    }
}
