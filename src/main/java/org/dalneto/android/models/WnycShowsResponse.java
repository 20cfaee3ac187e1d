/*
 * Gson-mapped response body whose JSON results array becomes the list of shows.
 */
package org.dalneto.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WnycShowsResponse {
    /**
     * Stays null if the JSON has no results key.
     */
    @SerializedName("results")
    private List<Program> shows;

    public List<Program> getShows() {
        return shows;
    }

    public void setShows(List<Program> shows) {
        this.shows = shows;
    }
}
