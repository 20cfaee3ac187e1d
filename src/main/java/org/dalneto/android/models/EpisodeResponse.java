/*
 * Gson fills this model from a paged JSON reply: the "data" array becomes the episode list, and
 * the total page count sits nested under meta.pagination.pages.
 */
package org.dalneto.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpisodeResponse {

  @SerializedName("data")
  private List<Episode> episodes;

  @SerializedName("link")
  private EpisodeLinks links;

  @SerializedName("meta")
  private Pagination pagination;

  public List<Episode> getEpisodes() {
    return episodes;
  }

  public void setEpisodes(List<Episode> episodes) {
    this.episodes = episodes;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public static class Pagination {

    @SerializedName("pagination")
    private Pages pages;

    public Pages getPages() {
      return pages;
    }
  }

  public static class Pages {
    @SerializedName("pages")
    private int maxPages;

    /**
     * Callers reach this through getPagination().getPages().getMaxPages(); if the JSON has no
     * "pages" key, Gson leaves it at 0.
     */
    public int getMaxPages() {
      return maxPages;
    }
  }

}
