/*
 * Gson model for one image, holding the string read from the "url" key.
 */
package org.dalneto.android.models;

import com.google.gson.annotations.SerializedName;

public class ImageUrl {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
