package org.dalneto.android.net.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dalneto.android.database.DBObject;

import timber.log.Timber;

/**
 * Base class for all loaders that retrieves DB objects
 * from network services and then loads them into the
 * local android DB.
 */
public abstract class NetResourceLoader<D extends DBObject> extends AsyncTaskLoader<List<D>> {

    public NetResourceLoader(Context context) {
        super(context);
    }

    @Override
    public final List<D> loadInBackground() {
        List<D> loadedResources = loadNetResources();
        if (loadedResources != null) {
            prepareLoadedResources(loadedResources);
        }
        return loadedResources;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    private void prepareLoadedResources(List<D> resources) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Iterator<D> it = resources.iterator();
        while(it.hasNext()) {
            D resource = it.next();
            if (isSupported(resource)) {
                // Some loaders need to do some additional preparation
                // on each entry before it is added to the DB.
                prepareResource(resource);
                resource.read(getContext(), true);
                resource.addUpdateOperations(getContext(), ops);
            } else {
                it.remove();
            }
        }

        try {
            getContext().getContentResolver().applyBatch("org.dalneto.android.data", ops);
        } catch(Exception e) {
            Timber.e(e, "Failure updating local database with net resources");
        }
    }

    /**
     * Indicates if resource is supported / loaded into local DB. Default
     * implementation accepts every non-null resource. Override to customize
     * filtering of list items.
     */
    protected boolean isSupported(D resource) {
        return resource != null;
    }

    protected D prepareResource(D resource) {
        return resource;
    }

    protected abstract List<D> loadNetResources();
}
