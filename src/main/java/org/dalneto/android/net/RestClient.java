/*
 * Wraps two Retrofit services built by init() and exposes network calls either as blocking lists
 * or as RxJava observables. init() must run before any other method, since every call goes through
 * the static service fields it sets. The blocking methods getPrograms and getProgramEpisodes
 * subscribe and then wait on a latch until the response or the error arrives, returning an empty
 * list on failure. getProgramEpisodes also keeps the shared static maxPage between calls. The live
 * stream and browser id calls run requests off the main thread, deliver results on the Android
 * main thread, and replace failures with empty values.
 */
package org.dalneto.android.net;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.dalneto.android.SingleOrArrayTypeAdapter;
import org.dalneto.android.application.Constants;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.EpisodeResponse;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.LiveStreamInformation;
import org.dalneto.android.models.Program;
import org.dalneto.android.models.SingleOrArray;
import org.dalneto.android.models.WnycShowsResponse;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

@Instrumented
public class RestClient {
    /**
     * Both services are set only by createRetrofitBuilder and stay null until init() runs.
     */
    private static WnycService wnycService;
    private static WnycPlatformEventService wnycPlatformEventService;

    /**
     * Holds the page count reported by the last episodes response and is shared by all callers of
     * getProgramEpisodes. It is reset to 1000000 whenever page 1 is requested, and any larger page
     * is refused without a network call.
     */
    public static int maxPage = 1000000;

    /**
     * Must be called before any request method; calling it again replaces both services with new
     * instances.
     */
    public static void init() {
        createRetrofitBuilder();
    }

    private static void createRetrofitBuilder() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request.Builder requestBuilder = originalRequest.newBuilder()
                                .addHeader("User-Agent", Constants.USER_AGENT);

                        return chain.proceed(OkHttp3Instrumentation.build(requestBuilder));
                    }
                })
                .build();

        // One builder serves both services: each init call sets its own base URL and then builds,
        // so the first service keeps the URL it was built with even after the second call changes
        // the builder.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(getDefaultGsonObject()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        // Base URLs come from the station.api_url and station.events_url system properties, and
        // fall back to built-in defaults when those are unset.
        wnycService = initService(System.getProperty("station.api_url", "https://api.station.example/"), retrofitBuilder);
        wnycPlatformEventService = initPlatformEventService(System.getProperty("station.events_url", "https://events.station.example/"), retrofitBuilder);
    }

    public static WnycService getWnycService() {
        return wnycService;
    }

    @VisibleForTesting
    static WnycService getWnycService(String baseUrl) {
        return wnycService;
    }

    @VisibleForTesting
    static WnycPlatformEventService getWnycPlatformEventService() {
        return wnycPlatformEventService;
    }

    /**
     * This Gson backs Retrofit's converter. The underscore naming policy maps a Java field
     * maxPages to the JSON key max_pages, and SingleOrArray fields go through the custom adapter.
     * Pretty printing only affects JSON that is written out.
     */
    private static Gson getDefaultGsonObject() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(SingleOrArray.class, new SingleOrArrayTypeAdapter())
                .setPrettyPrinting()
                .create();
    }

    private static WnycService initService(String baseUrl, Retrofit.Builder retrofitBuilder) {
        Retrofit retrofit = retrofitBuilder.baseUrl(baseUrl).build();
        return retrofit.create(WnycService.class);
    }

    private static WnycPlatformEventService initPlatformEventService(String baseUrl,
                                                                     Retrofit.Builder retrofitBuilder) {
        Retrofit retrofit = retrofitBuilder.baseUrl(baseUrl).build();
        return retrofit.create(WnycPlatformEventService.class);
    }

    /**
     * Blocks the calling thread until the shows request succeeds or fails. The returned list stays
     * empty unless shows arrived; errors are only logged.
     */
    public static List<Program> getPrograms() {
        final List<Program> programs = new ArrayList<>();
        // The count is one because either the success callback or the error callback releases the
        // waiting thread, never both.
        final CountDownLatch latch = new CountDownLatch(1);
        RestClient.getWnycService()
                .getShows()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(WnycShowsResponse::getShows)
                .subscribe(
                        (shows) -> {
                            programs.addAll(shows);
                            latch.countDown();
                        },
                        (error) -> {
                            Timber.e(error.toString());
                            latch.countDown();
                        }
                );
        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e.toString());
        }
        return programs;
    }

    /**
     * Expects queryMap to hold a numeric page entry; Integer.parseInt throws for a missing or
     * non-numeric value. Returns null for a page past the last known maximum, and otherwise
     * returns that page's episodes, or an empty list on failure.
     */
    public static List<Episode> getProgramEpisodes(Map<String,String> queryMap) {
        if (Integer.parseInt(queryMap.get("page")) == 1) {
            maxPage = 1000000;
        }
        // Example: page 1 resets maxPage to 1000000. If that response reports 3 pages, a later
        // request for page 4 returns null here without making a request.
        if (Integer.parseInt(queryMap.get("page")) > maxPage) {
            return null;
        }
        final List<Episode> episodes = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        RestClient.getWnycService()
                .getProgramEpisodes(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<EpisodeResponse, List<Episode>>() {
                    @Override
                    public List<Episode> apply(EpisodeResponse episodeResponse) {
                        // Updates the shared maxPage from the pagination block before the list is
                        // passed on, so the next page check uses this response's count.
                        maxPage = episodeResponse.getPagination().getPages().getMaxPages();
                        Timber.d("restclient max pages " + maxPage);
                        return episodeResponse.getEpisodes();
                    }
                })
                .subscribe(
                        (episodesApi) -> {
                            episodes.addAll(episodesApi);
                            latch.countDown();
                        },
                        (error) -> {
                            Timber.e(error.toString());
                            latch.countDown();
                        }
                );
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
        return episodes;
    }

    /**
     * Pairs the first stream list with the first information list and hands the subscriber only
     * the streams that are on site and have information with a matching slug, each linked to that
     * information. Both sources turn errors into empty lists, so any failure yields an empty
     * result instead of an error.
     */
    public static void getCompleteLiveStreams(Consumer<List<LiveStream>> subscriber) {
        Observable.zip(getLiveStreams(), getLiveStreamsInformation(), (streams, information) -> {
            // A null or empty list on either side gives an empty result, so a stream is never
            // returned without its information.
            if (streams == null || information == null || streams.isEmpty() || information.isEmpty()) {
                return new ArrayList<LiveStream>();
            }
            // Maps each slug to its index in information; if two entries share a slug, the later
            // index wins.
            HashMap<String, Integer> informationMap = new HashMap<>();
            for (int i = 0; i < information.size(); i++) {
                informationMap.put(information.get(i).getSlug(), i);
            }
            Iterator<LiveStream> iterator = streams.iterator();
            while (iterator.hasNext()) {
                LiveStream s = iterator.next();
                Integer index = informationMap.get(s.getSlug());
                // Example: for streams with slugs a, b and c, where only a and c have information
                // and c is not on site, only a is left, with its information attached.
                if (index == null || !s.isOnSite()) {
                    iterator.remove();
                } else {
                    s.setLiveStreamInformation(information.get(index));
                }
            }
            return streams;
        }).subscribe(subscriber);
    }

    /**
     * Emits the results of the stream collection. A null collection maps to null, which RxJava 2
     * treats as an error, so that case and request failures both end as an empty list.
     */
    @NonNull
    private static Observable<List<LiveStream>> getLiveStreams() {
        return RestClient.getWnycService()
                .getLiveStreams()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(liveStreamCollection -> liveStreamCollection == null ? null : liveStreamCollection.getResults())
                .onErrorReturnItem(new ArrayList<>());
    }

    /**
     * Turns the returned object into a list by parsing each member value as LiveStreamInformation,
     * dropping the member keys. A null object maps to null, which RxJava 2 turns into an error, so
     * it ends as an empty list like any other failure.
     */
    @NonNull
    private static Observable<List<LiveStreamInformation>> getLiveStreamsInformation() {
        return RestClient.getWnycService()
                .getLiveStreamsInformation()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(jsonObject -> {
                    if (jsonObject == null) {
                        return null;
                    }
                    List<LiveStreamInformation> informationList = new ArrayList<>();
                    for (Map.Entry<String,JsonElement> entry : jsonObject.entrySet()) {
                        JsonElement value = entry.getValue();
                        // A plain Gson instance is used here, so the underscore naming policy that
                        // applies to Retrofit responses does not apply to these values.
                        Gson gson = new Gson();
                        LiveStreamInformation information = gson.fromJson(value, LiveStreamInformation.class);
                        informationList.add(information);
                    }
                    return informationList;
                })
                .onErrorReturnItem(new ArrayList<>());
    }

    /**
     * Delivers the browser_id string to the subscriber, or an empty string when the response is
     * null, lacks that key, or the request fails.
     */
    public static void retrieveBrowserId(Consumer<String> subscriber) {
        retrieveBrowserIdFromApi().subscribe(subscriber);
    }

    private static Observable<String> retrieveBrowserIdFromApi() {
        return RestClient.getWnycService()
                .getBrowserId()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(jsonObject -> {
                    if (jsonObject == null) {
                        return "";
                    }
                    if (jsonObject.has("browser_id")) {
                        return jsonObject.get("browser_id").getAsString();
                    } else {
                        return "";
                    }
                })
                .onErrorReturnItem("");
    }

    /**
     * Returns the observable without subscribing to it, so nothing is posted until the caller
     * subscribes, and errors reach the caller's subscriber unchanged.
     */
    public static Observable<JsonObject> postListenActions(JsonArray requestBody) {
        return getWnycPlatformEventService().postListenActions(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same threading as postListenActions, against the item-views endpoint.
     */
    public static Observable<JsonObject> postItemViews(JsonArray requestBody) {
        return getWnycPlatformEventService().postItemViews(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
