/*
 * Holds a single process-wide first-in first-out list of episodes behind a lazily created
 * singleton. Every method synchronizes on that one instance, so threads see a consistent queue.
 * setEpisodeQueue replaces the whole contents. popNextEpisode removes and returns the head, or
 * null once the queue is empty.
 */
package org.dalneto.android;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.dalneto.android.models.Episode;

/**
 * Keeps the episodes to play, in order, once the playing one completes.
 */
public class PlaybackQueueManager {

    private static PlaybackQueueManager instance = null;

    private final LinkedList<Episode> episodeQueue = new LinkedList<>();

    public static synchronized PlaybackQueueManager getInstance() {
        if (instance == null) {
            instance = new PlaybackQueueManager();
        }
        return instance;
    }

    private PlaybackQueueManager() {
    }

    public synchronized void setEpisodeQueue(List<Episode> episodes) {
        episodeQueue.clear();
        episodeQueue.addAll(episodes);
    }

    public synchronized void clearEpisodeQueue() {
        episodeQueue.clear();
    }

    /**
     * Removes only the first entry equal to the episode by equals; it does nothing if there is
     * none.
     */
    public synchronized void removeEpisodeFromSavedQueue(Episode episode) {
        episodeQueue.remove(episode);
    }

    @Nullable
    public synchronized Episode popNextEpisode() {
        return episodeQueue.poll();
    }
}
