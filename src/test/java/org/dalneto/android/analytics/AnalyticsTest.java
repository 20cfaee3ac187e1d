/*
 * Checks that platform events logged through the analytics logger are stored locally, posted to
 * the test station server and then deleted, and that screen views and events reach the Google
 * Analytics tracker. Each test gets a freshly started server from the Station rule, logs events,
 * then waits with idleUntil, which turns the main looper, until the stored row counts reach the
 * expected value, since posting runs asynchronously. Stored counts come from the database loaders
 * run directly on the test thread, and what reached the server is read back from the server's
 * record of posted events.
 */
package org.dalneto.android.analytics;

import static org.dalneto.android.net.Station.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsKeys.Categories;
import org.dalneto.android.analytics.AnalyticsKeys.Events;
import org.dalneto.android.analytics.AnalyticsKeys.ScreenName;
import org.dalneto.android.database.loaders.DBResourceLoader;
import org.dalneto.android.database.loaders.PlatformEventItemViewLoader;
import org.dalneto.android.database.loaders.PlatformEventListenActionLoader;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.Station;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Application application = RuntimeEnvironment.getApplication();
    @Rule public final Station station = new Station();
    private PlatformEventLogger logger;

    @Before
    public void setUp() {
        // Runs after the Station rule's before(), so the logger is fetched once the server is up
        // and the base URLs point at it.
        logger = AnalyticsManager.getPlatformEventLogger();
    }

    /**
     * Calls loadInBackground directly on the test thread, without a LoaderManager, and counts the
     * cursor's rows; try-with-resources closes each cursor, which matters because idleUntil calls
     * this on every poll.
     */
    private static int stored(DBResourceLoader<?> loader) {
        try (Cursor cursor = loader.loadInBackground()) {
            return cursor.getCount();
        }
    }

    private int storedItemViews() {
        return stored(new PlatformEventItemViewLoader(application));
    }

    private int storedListenActions() {
        return stored(new PlatformEventListenActionLoader(application));
    }

    private void logListenAction(String action) {
        // Every listen action logged here has the same payload, cms id 1003 with zero positions
        // and delta; only the action varies, and the tests check it.
        logger.logListenAction(action, PlatformEventLogger.AUDIO_TYPE_ON_DEMAND, 1003, 0, "EPISODE",
                0L, 0L, "episode", new Date());
    }

    @Test
    public void platformEventsArePostedThenRemoved() throws Exception {
        logListenAction(PlatformEventLogger.ACTION_START);
        logger.logItemView(1003, "episode", "EPISODE", new Date());
        // Both tables emptying shows that the upload succeeded and the rows were deleted;
        // idleUntil gives up at its limit without failing, so a timeout shows up in the assertions
        // below.
        idleUntil(() -> storedListenActions() == 0 && storedItemViews() == 0);

        // getPostedEvents gives one JSON array per POST, so get(0).get(0) is the first event of
        // the first batch.
        JsonObject listened = station.server().getPostedEvents("listened").get(0).get(0).getAsJsonObject();
        assertEquals("start", listened.get("action").getAsString());
        assertEquals(1003, listened.get("cms_id").getAsInt());
        assertEquals("wnyc_android", listened.get("client").getAsString());
        JsonObject viewed = station.server().getPostedEvents("viewed").get(0).get(0).getAsJsonObject();
        assertEquals("EPISODE", viewed.get("mobile_screen").getAsString());
    }

    @Test
    public void platformEventsArePostedInBatchesOfAtMost500() throws Exception {
        // 501 is one more than the batch limit, so the rows must go out as a full batch of 500 and
        // then a batch of 1, in that order.
        for (int i = 0; i < 501; i++) {
            logListenAction(PlatformEventLogger.ACTION_PAUSE);
        }
        idleUntil(() -> storedListenActions() == 0);
        assertEquals(Arrays.asList(500, 1), station.server().getPostedEvents("listened").stream()
                .map(JsonArray::size).collect(Collectors.toList()));
    }

    @Test
    public void platformEventsStayStoredWhenTheServerFails() throws Exception {
        station.server().stop();
        logListenAction(PlatformEventLogger.ACTION_START);
        // The wait is meant to cover the first upload attempt; afterwards the one action must
        // still be stored, because a failed post deletes nothing.
        long afterFirstAttempt = System.currentTimeMillis() + 6000;
        // idleUntil sleeps and turns the main looper on each pass, so this waits out the period
        // while letting scheduled work run.
        idleUntil(() -> System.currentTimeMillis() > afterFirstAttempt);
        assertEquals(1, storedListenActions());
    }

    @Test
    public void screensAndEventsAreRecorded() throws Exception {
        AnalyticsManager.setScreenName(ScreenName.PROGRAM);
        Program program = new Program();
        program.setTitle("City Desk");
        AnalyticsManager.getLogger().logShowClicked(program);

        // getHits lists the recorded hits as parameter maps: &t is the hit type, &cd the screen
        // name, and &ec, &ea and &el the event category, action and label.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(application)
                .newTracker(R.xml.release_google_analytics_tracker).getHits();
        assertTrue(hits.stream().anyMatch(hit -> "screenview".equals(hit.get("&t")) && "Program".equals(hit.get("&cd"))));
        assertTrue(hits.stream().anyMatch(hit -> Categories.HOME_SCREEN.equals(hit.get("&ec"))
                && Events.OPENED_SHOW_SCREEN.equals(hit.get("&ea")) && "City Desk".equals(hit.get("&el"))));
        assertEquals(1, storedItemViews()); // the screen view, as a platform event
    }
}
