/*
 * Reuses the saved-episodes query, then rewrites the loaded list into a download queue:
 * in-progress and failed episodes are reset to pending and moved to the front, and pending ones
 * follow.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;
import android.database.Cursor;

import java.util.LinkedList;

import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;

public class DownloadStateLoader extends SavedEpisodesLoader {

    public DownloadStateLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = super.loadInBackground();
        // With nothing loaded there is nothing to reorder, so the parent's cursor is returned
        // untouched.
        if(loadedResources == null || loadedResources.isEmpty()) {
            return c;
        }

        LinkedList<Episode> tmpResources = new LinkedList<Episode>();
        for(Episode episode : loadedResources) {
            switch (episode.getDownloadStatus()) {
                case IN_PROGRESS:
                case FAILED:
                    episode.setDownloadStatus(DownloadStatus.PENDING);
                    // addFirst reverses the order of reset episodes: for A pending, B failed, C in
                    // progress the list becomes C, B, A; any other status is left out.
                    tmpResources.addFirst(episode);
                    break;
                case PENDING:
                    tmpResources.add(episode);
                    break;
                default:
                    break;
            }
        }
        loadedResources = tmpResources;

        return c;
    }
}
