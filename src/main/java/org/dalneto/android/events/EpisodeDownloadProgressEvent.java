/*
 * Reports a download status change for an episode identified only by its id, optionally with a
 * progress value.
 */
package org.dalneto.android.events;

import org.dalneto.android.models.DownloadStatus;

public class EpisodeDownloadProgressEvent {
    private String episodeId;
    private DownloadStatus downloadStatus;
    /**
     * Stays -1 when no progress value was supplied, so readers can tell status-only updates apart.
     */
    private int progress;

    /**
     * For status-only updates; delegates with progress -1.
     */
    public EpisodeDownloadProgressEvent(String episodeId, DownloadStatus downloadStatus) {
        this(episodeId, downloadStatus, -1);
    }

    public EpisodeDownloadProgressEvent(String episodeId, DownloadStatus downloadStatus, int progress) {
        this.episodeId = episodeId;
        this.downloadStatus = downloadStatus;
        this.progress = progress;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public DownloadStatus getDownloadStatus() {
        return this.downloadStatus;
    }
    
    public int getProgress() {
        return this.progress;    
    }
}
