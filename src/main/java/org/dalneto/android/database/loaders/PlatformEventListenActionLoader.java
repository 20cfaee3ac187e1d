/*
 * Loads PlatformEventListenAction records through the base loader, with either caller-supplied
 * query parameters or, from the one-argument constructor, no selection, arguments or sort order.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.dalneto.android.models.PlatformEventListenAction;

public class PlatformEventListenActionLoader extends DBResourceLoader<PlatformEventListenAction> {

    public final static PlatformEventListenAction PROTOTYPE = new PlatformEventListenAction();

    public PlatformEventListenActionLoader(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, PROTOTYPE, projection, selection, selectionArgs, sortOrder);
    }

    public PlatformEventListenActionLoader(Context context) {
        // Only static members may appear in the arguments to this(), and since static calls are
        // bound here, a subclass declaring same-named helpers would not change this query.
        this(context, null, getQuerySelection(), getQuerySelectionArgs(), getQuerySortOrder());
    }

    public List<PlatformEventListenAction> getEntries() { return getResources(); }

    protected static String getQuerySelection() {
        return null;
    }

    protected static String[] getQuerySelectionArgs() {
        return null;
    }

    protected static String getQuerySortOrder() {
        return null;
    }
}
