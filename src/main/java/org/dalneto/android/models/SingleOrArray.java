/*
 * Holds a list of values read from a JSON field that may carry either one primitive or an array of
 * primitives, converting each through a caller-supplied function. Other setters replace the list
 * directly, and readers get the list, its first item or its size.
 */
package org.dalneto.android.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public final class SingleOrArray<T> {

    private final List<T> items = new ArrayList<>();

    /**
     * Replaces the current contents. Null results from the transformer are dropped, and a JSON
     * object or null yields an empty list.
     */
    public void set(JsonElement json, Function<JsonPrimitive, T> transformer) {
        Timber.d("singleorarray" + json.toString());
        items.clear();
        try {
            if (json.isJsonPrimitive()) {
                T value = transformer.apply(json.getAsJsonPrimitive());
                if (value != null) {
                    items.add(value);
                }
            } else if (json.isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray()) {
                    // Non-primitive array elements such as nested objects are skipped silently.
                    if (element.isJsonPrimitive()) {
                        T value = transformer.apply(element.getAsJsonPrimitive());
                        if (value != null) {
                            items.add(value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the transformer empties the list, so a partly converted array is
            // not kept.
            items.clear();
        }
    }

    public void setItem(T item) {
        items.clear();
        items.add(item);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Returns null when empty, and otherwise the first value, which is the only one after a single
     * primitive.
     */
    public T getItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    public int getSize() {
        return items.size();
    }
}
