/*
 * Narrows the episode query to saved episodes by pairing a selection over the saved column with
 * the single argument "1", leaving projection and sort order unset.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;

import org.dalneto.android.database.DBUtils;
import org.dalneto.android.database.tables.EpisodeTable;

public class SavedEpisodesLoader extends DBEpisodesLoader {

    public SavedEpisodesLoader(Context context) {
        super(context, null, getQuerySelection(), getQuerySelectionArgs(), null);
    }

    /**
     * Static because it is evaluated inside the super() call, before the instance exists.
     */
    private static String getQuerySelection() {
        return DBUtils.getSelection(EpisodeTable.NAME, new String[]{EpisodeTable.COLUMN_SAVED});
    }

    private static String[] getQuerySelectionArgs() {
        return new String[]{String.valueOf(1)};
    }
}
