/*
 * Loads PlatformEventItemView records through the base loader, either with caller-supplied query
 * parameters or, from the one-argument constructor, with no selection and no explicit sort order.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.dalneto.android.models.PlatformEventItemView;

public class PlatformEventItemViewLoader extends DBResourceLoader<PlatformEventItemView> {

    public final static PlatformEventItemView PROTOTYPE = new PlatformEventItemView();

    public PlatformEventItemViewLoader(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, PROTOTYPE, projection, selection, selectionArgs, sortOrder);
    }

    public PlatformEventItemViewLoader(Context context) {
        // Static methods are bound at compile time, so this constructor always uses this class's
        // helpers even if a subclass declares its own.
        this(context, null, getQuerySelection(), getQuerySelectionArgs(), getQuerySortOrder());
    }

    public List<PlatformEventItemView> getEntries() {
        return getResources();
    }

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
