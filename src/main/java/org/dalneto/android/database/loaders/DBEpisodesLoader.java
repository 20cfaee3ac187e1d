/*
 * Loads Episode rows through the generic base loader, passing the caller's projection, selection,
 * arguments and sort order straight through and returning the results typed as episodes.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.dalneto.android.models.Episode;

public class DBEpisodesLoader extends DBResourceLoader<Episode> {

    /**
     * Shared empty instance handed to the base loader as the prototype by every episode loader.
     */
    public final static Episode PROTOTYPE = new Episode();

    public DBEpisodesLoader(Context context, String[] projection, String selection,
                                           String[] selectionArgs, String sortOrder) {
        super(context, PROTOTYPE, projection, selection, selectionArgs, sortOrder);
    }

    public List<Episode> getEpisodes() {
        return getResources();
    }
}
