package org.dalneto.android;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import org.dalneto.android.models.SingleOrArray;

/**
 * Reads a {@link SingleOrArray} of strings from either a single string or an array of strings.
 */
public class SingleOrArrayTypeAdapter implements JsonDeserializer<SingleOrArray<String>> {

    @Override
    public SingleOrArray<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SingleOrArray<String> singleOrArray = new SingleOrArray<>();
        singleOrArray.set(json, JsonPrimitive::getAsString);
        return singleOrArray;
    }
}
