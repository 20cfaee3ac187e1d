/*
 * Runs a content-provider query for one DBObject type off the main thread and also turns every row
 * into a typed object. loadInBackground fills loadedResources with a fresh instance of the
 * prototype for each row. deliverResult then moves that list into resources, which getResources
 * returns to callers.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.database.DBObject;
import org.dalneto.android.database.DBUtils;

public class DBResourceLoader<T extends DBObject> extends CursorLoader {
    /**
     * Template object: newInstance on it creates one empty object per row, and its DB path selects
     * the content URI.
     */
    private final T PROTOTYPE;

    protected List<T> loadedResources;

    protected List<T> resources;

    public DBResourceLoader(Context context, T prototype, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        super(context, getContentUri(prototype), projection, selection, selectionArgs, sortOrder);
        PROTOTYPE = prototype;
    }

    public DBResourceLoader(Context context, T prototype, long id) {
        // Queries the URI built from the prototype's path and this id, with no projection,
        // selection or sort order.
        super(context, getContentUri(prototype, id), null, null, null, null);

        PROTOTYPE = prototype;
    }

    public void setLimit(int limit) {
        // Appends a limit query parameter to the current URI, so it only affects loads started
        // after this call.
        Uri modifiedUri = getUri().buildUpon()
                .appendQueryParameter("limit", String.valueOf(limit))
                .build();
        setUri(modifiedUri);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            loadedResources = new ArrayList<>(cursorCount);

            while (cursor.moveToNext()) {
                loadedResources.add(createResource(cursor));
            }

            if (cursorCount > 0) {
                // Rewinds to before the first row so that whoever receives the returned cursor can
                // iterate it from the start.
                cursor.moveToPosition(-1);
            }
        } else {
            loadedResources = null;
        }

        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // Hands the list over only while the loader is not reset; otherwise getResources returns
        // null.
        resources = !isReset() ? loadedResources : null;

        cursor.close();

        super.deliverResult(cursor);
    }

    private T createResource(Cursor cursor) {
        return PROTOTYPE.newInstance().read(cursor, false, false);
    }

    public List<T> getResources() {
        return resources;
    }

    private static <T extends DBObject> Uri getContentUri(T prototype) {
        // Passes -1 as the id when building the collection URI.
        return getContentUri(prototype, -1);
    }

    private static <T extends DBObject> Uri getContentUri(T prototype, long id) {
        return DBUtils.getContentUri(prototype.getDBPath(), id);
    }
}
