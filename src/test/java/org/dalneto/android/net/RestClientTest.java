/*
 * Checks the REST client and the network loaders against the test station server, which the
 * Station rule starts for each test. Loaders run their loadInBackground through offMainThread, and
 * callback-style calls are awaited with idleUntil until their result arrives. The tests cover
 * program and theme parsing, paging through a program's stories, query handling of the episodes
 * URL, joining live streams with what is on, browser ids, and the empty results when the server is
 * stopped.
 */
package org.dalneto.android.net;

import static org.dalneto.android.net.Station.idleUntil;
import static org.dalneto.android.net.Station.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.dalneto.android.database.DBObject;
import org.dalneto.android.models.AppTheme;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.loaders.ProgramsLoader;
import org.dalneto.android.net.loaders.WnycEpisodesLoader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule public final Station station = new Station();

    /**
     * Points the program's episodes URL at the server's story endpoint, filtered by the slug; the
     * loader adds the page to this query.
     */
    private Program show(String slug) {
        Program program = new Program();
        program.setProgramName(slug);
        program.setEpisodesUrl(station.server().getBaseUrl() + "api/v3/story/?show=" + slug);
        return program;
    }

    private List<Episode> stories(Program program, int page) throws Exception {
        // loadInBackground runs on a worker thread while the main looper turns, as it does in the
        // app.
        return offMainThread(new WnycEpisodesLoader(context, program, page)::loadInBackground);
    }

    /**
     * Reduces models to their ids so that lists can be compared in order.
     */
    private static List<String> ids(List<? extends DBObject> items) {
        return items.stream().map(DBObject::getId).collect(Collectors.toList());
    }

    @Test
    public void programsLoaderReturnsTheShowsWithAThemeEach() throws Exception {
        List<Program> programs = offMainThread(new ProgramsLoader(context)::loadInBackground);
        // "station-promo" has no type: not supported
        assertEquals(Arrays.asList("city-desk", "night-music", "open-line"), ids(programs));
        // The first program's complete theme is kept as served.
        assertEquals("FFFFFF", programs.get(0).getAppTheme().getTextColor());
        // incomplete or missing themes give way to the default one
        assertEquals(AppTheme.DEFAULT_TEXT_COLOR, programs.get(1).getAppTheme().getTextColor());
        assertEquals(AppTheme.DEFAULT_TEXT_COLOR, programs.get(2).getAppTheme().getTextColor());
    }

    @Test
    public void episodesLoaderReturnsAProgramsStoriesPageByPageUntilThePastLastPage() throws Exception {
        Program cityDesk = show("city-desk");
        // Page 1 gives 1003 and 1002 and page 2 gives 1001, and each episode points back at the
        // very program object passed in.
        List<Episode> first = stories(cityDesk, 1);
        assertEquals(Arrays.asList("1003", "1002"), ids(first));
        assertSame(cityDesk, first.get(0).getProgram());
        assertEquals(Arrays.asList("1001"), ids(stories(cityDesk, 2)));
        // Past the last page the loader returns null, unlike the empty list that a failed request
        // gives.
        assertNull(stories(cityDesk, 3));
    }

    @Test
    public void anEpisodesUrlWithAnEmptyValueOrNoQueryStillLoads() throws Exception {
        Program cityDesk = show("city-desk");
        // A trailing parameter with no value must not break the request or the paging.
        cityDesk.setEpisodesUrl(cityDesk.getEpisodesUrl() + "&tag=");
        assertEquals(Arrays.asList("1003", "1002"), ids(stories(cityDesk, 1)));
        // With no query string at all, getQueryMap still holds the page, here "1".
        cityDesk.setEpisodesUrl(station.server().getBaseUrl() + "api/v3/story/");
        assertEquals("1", new WnycEpisodesLoader(context, cityDesk, 1).getQueryMap().get("page"));
    }

    @Test
    public void anotherProgramsFirstPageStartsItsPagesOver() throws Exception {
        stories(show("night-music"), 1); // one page only
        stories(show("city-desk"), 1);
        // Loading another program's first page must not disturb this program's paging, so
        // city-desk's page 2 still gives 1001.
        assertEquals(Arrays.asList("1001"), ids(stories(show("city-desk"), 2)));
    }

    @Test
    public void aStoryWithSeveralAudioFilesKeepsThemAll() throws Exception {
        Episode episode = stories(show("night-music"), 1).get(0);
        String base = station.server().getBaseUrl();
        // The story's several audio URLs, each under the server's base URL, are joined with a
        // comma into one audio string.
        assertEquals(base + "audio/2001-1.wav," + base + "audio/2001-2.wav",
                episode.getEpisodeAttributes().getAudio());
    }

    @Test
    public void liveStreamsAreJoinedWithWhatsOnAndKeptOnlyWhenOnSiteWithInformation() throws Exception {
        AtomicReference<List<LiveStream>> streams = new AtomicReference<>();
        // The result arrives through a callback; the AtomicReference carries it over to the
        // polling test thread.
        RestClient.getCompleteLiveStreams(streams::set);
        idleUntil(() -> streams.get() != null);
        // "sister-classical" is another site's, "station-test" has no whats_on
        assertEquals(Arrays.asList("station-fm", "station-am"),
                streams.get().stream().map(LiveStream::getSlug).collect(Collectors.toList()));
        // Each stream that is kept has its what's-on information attached, matched by slug.
        assertEquals("station-am", streams.get().get(1).getLiveStreamInformation().getSlug());
        assertNotNull(streams.get().get(1).getLiveStreamInformation().getCurrentShow().getShowTitle());
    }

    @Test
    public void browserIdIsTheOneTheServerGives() throws Exception {
        List<String> browserIds = new ArrayList<>(); // the stand-in gives a fresh one each time
        RestClient.retrieveBrowserId(browserIds::add);
        RestClient.retrieveBrowserId(browserIds::add);
        idleUntil(() -> browserIds.size() == 2);
        // Two calls give two different ids, so the id is fetched on each call and not cached.
        assertNotEquals(browserIds.get(0), browserIds.get(1));
    }

    @Test
    public void aStoppedServerGivesEmptyResults() throws Exception {
        // With the server stopped, the program and page loads must give empty lists rather than
        // throw or return null.
        station.server().stop();
        assertTrue(offMainThread(RestClient::getPrograms).isEmpty());
        assertTrue(stories(show("city-desk"), 1).isEmpty());
        AtomicReference<List<LiveStream>> streams = new AtomicReference<>();
        RestClient.getCompleteLiveStreams(streams::set);
        AtomicReference<String> browserId = new AtomicReference<>();
        RestClient.retrieveBrowserId(browserId::set);
        // Both callbacks must still be called on failure; otherwise idleUntil would time out and
        // the asserts below would see null.
        idleUntil(() -> streams.get() != null && browserId.get() != null);
        assertTrue(streams.get().isEmpty());
        assertEquals("", browserId.get());
    }
}
