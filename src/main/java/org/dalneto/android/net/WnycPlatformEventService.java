/*
 * Retrofit endpoints that each POST a JSON array of analytics events, one for listen actions and
 * one for item views, and return an Observable emitting the JSON object response.
 */
package org.dalneto.android.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface WnycPlatformEventService {

    @POST("analytics/v1/events/listened")
    @Headers({"Content-Type:application/json", "Accept:*/*"})
    Observable<JsonObject> postListenActions(@Body JsonArray requestBody);

    @POST("analytics/v1/events/viewed")
    @Headers({"Content-Type:application/json", "Accept:*/*"})
    Observable<JsonObject> postItemViews(@Body JsonArray requestBody);
}
