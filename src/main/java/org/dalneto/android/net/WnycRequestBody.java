/*
 * Gson holder that reads a JSON object's "body" field as a typed value.
 */
package org.dalneto.android.net;

import com.google.gson.annotations.SerializedName;

public class WnycRequestBody<T> {
    @SerializedName("body")
    private T body;

    public WnycRequestBody() {
    }

    public T getBody() {
        return body;
    }
}
