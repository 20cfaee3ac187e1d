/*
 * Gson model holding the author names read from the "authors" key; the list stays null when the
 * key is absent.
 */
package org.dalneto.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Appearances {

  @SerializedName("authors")
  private List<String> authors;

  public List<String> getAuthors() {
    return authors;
  }

  public void setAuthors(List<String> authors) {
    this.authors = authors;
  }
}
