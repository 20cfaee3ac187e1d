/*
 * Retrofit interface for the read endpoints that RestClient calls, plus query key and value
 * constants that WnycEpisodesLoader puts into episode requests.
 */
package org.dalneto.android.net;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.dalneto.android.models.EpisodeResponse;
import org.dalneto.android.models.LiveStreamCollection;
import org.dalneto.android.models.ProgramInstance;
import org.dalneto.android.models.WnycShowsResponse;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface WnycService {
    String REQUEST_PAGE = "page";
    String PROGRAM_ORDERING_QUERY_PARAM = "ordering";
    String PROGRAM_ORDERING_BY = "-newsdate";
    String EPISODE_QUERY_AUDIO_ONLY = "audio_only";
    String EPISODE_QUERY_AUDIO_ONLY_VALUE = "1";

    /**
     * Paths that start with a slash resolve from the host root and ignore any path in the base
     * URL. The episodes path has no leading slash, so it resolves relative to the base URL.
     */
    @GET("/api/v1/list/shows-for-app/")
    Observable<WnycShowsResponse> getShows();

    @GET("api/v3/story/")
    Observable<EpisodeResponse> getProgramEpisodes(@QueryMap Map<String, String> queryParams);

    @GET("/api/v1/list/streams/?source=wnyc_app")
    Observable<LiveStreamCollection> getLiveStreams();

    @GET("/api/v1/whats_on/")
    Observable<JsonObject> getLiveStreamsInformation();

    @GET("/api/v1/browser_id/")
    Observable<JsonObject> getBrowserId();

    /**
     * Takes a full URL that replaces the base URL for this call.
     */
    @GET
    Observable<List<ProgramInstance>> getSchedule(@Url String scheduleUrl);
}
