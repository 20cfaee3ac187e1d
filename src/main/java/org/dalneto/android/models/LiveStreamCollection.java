/*
 * Gson model of a JSON response with a count, an expiry string and a LiveStream list; only the
 * list is exposed.
 */
package org.dalneto.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveStreamCollection {
  @SerializedName("count")
  private int count;

  @SerializedName("expires")
  private String expires;

  @SerializedName("results")
  private List<LiveStream> results;

  public List<LiveStream> getResults() {
    return results;
  }
}
