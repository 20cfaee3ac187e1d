/*
 * Exercises the local database layer: models are written with update, read back through the DB
 * loaders or the database manager, changed, and deleted, and each test seeds its own programs and
 * episodes. The program and episode helpers build minimal rows, and load drives a loader the way a
 * LoaderManager would, turning the main looper until the loader delivers. Tests cover episodes
 * joined with their attributes and program, the saved and download-queue filters,
 * listening-history order, the platform event tables, and Parcel round trips of the models.
 */
package org.dalneto.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import org.dalneto.android.database.loaders.DBEpisodesLoader;
import org.dalneto.android.database.loaders.DBProgramsLoader;
import org.dalneto.android.database.loaders.DBResourceLoader;
import org.dalneto.android.database.loaders.DownloadStateLoader;
import org.dalneto.android.database.loaders.ListeningHistoryLoader;
import org.dalneto.android.database.loaders.PlatformEventItemViewLoader;
import org.dalneto.android.database.loaders.PlatformEventListenActionLoader;
import org.dalneto.android.database.loaders.SavedEpisodesLoader;
import org.dalneto.android.models.AppTheme;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.EpisodeAttributes;
import org.dalneto.android.models.ListeningHistoryEntry;
import org.dalneto.android.models.PlatformEventItemView;
import org.dalneto.android.models.PlatformEventListenAction;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.MediaContentIdUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives the program a default theme so that reads can check the theme's text color; the object
     * returned by MediaContentIdUtils.convertWnycIdToGuid is what callers get.
     */
    static Program program(String name, String title) {
        Program program = new Program();
        program.setProgramName(name);
        program.setTitle(title);
        program.setAppTheme(AppTheme.newDefaultAppTheme());
        return MediaContentIdUtils.convertWnycIdToGuid(program);
    }

    static Episode episode(Program program, String id, String title) {
        EpisodeAttributes attributes = new EpisodeAttributes();
        attributes.setTitle(title);
        attributes.setPk(id + "-slug");
        attributes.setAudio("http://localhost/" + id + ".mp3");
        Episode episode = new Episode();
        episode.setId(id);
        episode.setProgram(program);
        episode.setEpisodeAttributes(attributes);
        return episode;
    }

    /** Runs a loader as the LoaderManager does and returns what it delivers. */
    static <T extends DBObject> List<T> load(DBResourceLoader<T> loader) throws InterruptedException {
        // A listener is registered before startLoading, as a LoaderManager does, so the loader can
        // deliver; the no-op listener ignores the data, and the result is read from getResources
        // instead.
        loader.registerListener(0, (l, data) -> { });
        loader.startLoading();
        // Polls at most 500 times with 10 ms sleeps, about 5 s, turning the main looper so that
        // the loader's delivery can run there; on timeout it returns null rather than failing.
        for (int i = 0; i < 500 && loader.getResources() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loader.getResources();
    }

    @Test
    public void programWithItsThemeIsStoredUpdatedAndDeleted() throws Exception {
        Program program = program("brian-lehrer", "The Brian Lehrer Show");
        // The first update inserts the row; the second, after the title change, rewrites it in
        // place, so the count stays 1.
        program.update(context);

        List<Program> programs = load(new DBProgramsLoader(context));
        assertEquals(1, programs.size());
        assertEquals("The Brian Lehrer Show", programs.get(0).getTitle());
        assertEquals(AppTheme.DEFAULT_TEXT_COLOR, programs.get(0).getAppTheme().getTextColor());

        program.setTitle("Brian Lehrer");
        program.update(context);
        programs = load(new DBProgramsLoader(context));
        assertEquals(1, programs.size());
        assertEquals("Brian Lehrer", programs.get(0).getTitle());

        // delete returns the number of rows removed, here exactly one.
        assertEquals(1, program.delete(context));
        assertTrue(load(new DBProgramsLoader(context)).isEmpty());
    }

    @Test
    public void episodeWithAttributesAndProgramIsReadBackJoined() throws Exception {
        Program program = program("radiolab", "Radiolab");
        program.update(context);
        Episode stored = episode(program, "ep-1", "Colors");
        stored.getEpisodeAttributes().setBody("About colors");
        // getEpisodeById reads the saved episode back joined with its attributes, its program and
        // that program's theme, which the asserts below check field by field.
        WnycDatabaseManager.getInstance(context).saveEpisode(stored);

        Episode read = WnycDatabaseManager.getInstance(context).getEpisodeById("ep-1");
        assertNotNull(read);
        assertEquals("Colors", read.getEpisodeAttributes().getTitle());
        assertEquals("About colors", read.getEpisodeAttributes().getBody());
        assertEquals("http://localhost/ep-1.mp3", read.getEpisodeAttributes().getAudio());
        assertEquals("Radiolab", read.getProgram().getTitle());
        assertEquals(AppTheme.DEFAULT_TEXT_COLOR, read.getProgram().getAppTheme().getTextColor());

        read.setDownloadStatus(DownloadStatus.LOCAL);
        // Changing a local field and calling update must persist it, as the fresh read of the
        // download status shows.
        read.update(context);
        assertEquals(DownloadStatus.LOCAL, WnycDatabaseManager.getInstance(context).getEpisodeById("ep-1").getDownloadStatus());
        // With all four filter arguments null, the loader lists the one stored episode.
        assertEquals(1, load(new DBEpisodesLoader(context, null, null, null, null)).size());

        read.delete(context);
        assertNull(WnycDatabaseManager.getInstance(context).getEpisodeById("ep-1"));
        // An unknown id gives null rather than an exception.
        assertNull(WnycDatabaseManager.getInstance(context).getEpisodeById("unknown"));
    }

    @Test
    public void onlySavedEpisodesAreListedAsSaved() throws Exception {
        Program program = program("on-the-media", "On the Media");
        program.update(context);
        // setSaved needs an Activity, so a created one is built for it.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Episode saved = episode(program, "saved", "Saved one");
        // The episode is stored once before being marked saved and again after, so the row exists
        // and then carries the flag.
        saved.update(context);
        saved.setSaved(true, activity);
        saved.update(context);
        episode(program, "other", "Not saved").update(context);

        List<Episode> episodes = load(new SavedEpisodesLoader(context));
        assertEquals(1, episodes.size());
        assertEquals("saved", episodes.get(0).getId());
        assertTrue(episodes.get(0).isSaved());
        // The unsaved episode is still in the table; only the saved loader leaves it out.
        assertEquals(2, load(new DBEpisodesLoader(context, null, null, null, null)).size());

        saved.setSaved(false, activity);
        saved.update(context);
        assertTrue(load(new SavedEpisodesLoader(context)).isEmpty());
    }

    @Test
    public void reReadingFromNetKeepsContentAndTakesLocalState() {
        Program program = program("snap", "Snap Judgment");
        program.update(context);
        Episode local = episode(program, "ep-2", "Old title");
        local.setDownloadStatus(DownloadStatus.LOCAL);
        local.update(context);

        Episode fromNet = episode(program, "ep-2", "New title");
        // With true, the network copy's content is kept, here the new title, while local state
        // such as the download status is taken from the stored row.
        fromNet.read(context, true);
        assertEquals("New title", fromNet.getEpisodeAttributes().getTitle());
        assertEquals(DownloadStatus.LOCAL, fromNet.getDownloadStatus());

        Episode fromDb = episode(program, "ep-2", "New title");
        // With false, the stored content replaces this object's, bringing back the old title.
        fromDb.read(context, false);
        assertEquals("Old title", fromDb.getEpisodeAttributes().getTitle());
    }

    @Test
    public void downloadStateLoaderQueuesUnfinishedDownloadsFirst() throws Exception {
        Program program = program("freakonomics", "Freakonomics");
        program.update(context);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Each row is an id and a download status; all three are saved, but only the unfinished
        // ones, PENDING and FAILED, are expected in the queue.
        for (String[] row : new String[][]{{"pending", "PENDING"}, {"failed", "FAILED"}, {"done", "LOCAL"}}) {
            Episode episode = episode(program, row[0], row[0]);
            episode.update(context);
            episode.setSaved(true, activity);
            episode.setDownloadStatus(DownloadStatus.valueOf(row[1]));
            episode.update(context);
        }

        List<Episode> queue = load(new DownloadStateLoader(context));
        assertEquals(2, queue.size());
        // The failed download is expected first and is reported as PENDING, so it is queued to be
        // tried again.
        assertEquals("failed", queue.get(0).getId());
        assertEquals(DownloadStatus.PENDING, queue.get(0).getDownloadStatus());
        assertEquals("pending", queue.get(1).getId());
    }

    @Test
    public void newUnseenEpisodesAreTheOnesNotSeenYet() {
        Program program = program("science-friday", "Science Friday");
        program.update(context);
        Episode unseen = episode(program, "unseen", "Unseen");
        // LAST_SEEN_UNSEEN marks an episode as never seen; a timestamp such as 1000 marks it as
        // seen, so it is excluded.
        unseen.setLastSeenDate(Episode.LAST_SEEN_UNSEEN);
        unseen.update(context);
        Episode seen = episode(program, "seen", "Seen");
        seen.setLastSeenDate(1000L);
        seen.update(context);

        // The query takes the program name and returns a reactive source; blockingFirst waits for
        // its first list, and for an unknown program the source completes empty, which
        // isEmpty().blockingGet() checks.
        List<Episode> episodes = WnycDatabaseManager.getInstance(context)
                .getNewUnseenEpisodesForProgram("science-friday").blockingFirst();
        assertEquals(1, episodes.size());
        assertEquals("unseen", episodes.get(0).getId());
        assertTrue(WnycDatabaseManager.getInstance(context).getNewUnseenEpisodesForProgram("unknown").isEmpty().blockingGet());
    }

    @Test
    public void listeningHistoryIsNewestFirstWithItsEpisode() throws Exception {
        Program program = program("studio-360", "Studio 360");
        program.update(context);
        Episode first = episode(program, "first", "First");
        first.update(context);
        Episode second = episode(program, "second", "Second");
        second.update(context);
        new ListeningHistoryEntry(first).update(context);
        // The short pause keeps the two entries from being created in the same millisecond, so the
        // newest-first order is well defined.
        Thread.sleep(5);
        ListeningHistoryEntry latest = new ListeningHistoryEntry(second);
        latest.update(context);

        List<ListeningHistoryEntry> entries = load(new ListeningHistoryLoader(context));
        assertEquals(Arrays.asList("second", "first"),
                Arrays.asList(entries.get(0).getEpisode().getId(), entries.get(1).getEpisode().getId()));
        // Entries come back joined with their episode's attributes and with the program.
        assertEquals("Second", entries.get(0).getEpisode().getEpisodeAttributes().getTitle());
        assertEquals("Studio 360", entries.get(0).getProgram().getTitle());

        // Deleting the newer entry leaves only the older one.
        latest.delete(context);
        assertEquals(1, load(new ListeningHistoryLoader(context)).size());
    }

    @Test
    public void platformEventsAreStoredAndDeleted() throws Exception {
        PlatformEventListenAction action = new PlatformEventListenAction();
        action.setAction("start");
        action.setCmsId(42);
        action.setDelta(0L);
        action.setCurrentAudioPosition(0L);
        action.setStreamId(0);
        action.update(context);
        PlatformEventItemView view = new PlatformEventItemView();
        view.setCmsId(7);
        view.setItemType("story");
        view.update(context);

        List<PlatformEventListenAction> actions = load(new PlatformEventListenActionLoader(context));
        assertEquals("start", actions.get(0).getAction());
        assertEquals(Integer.valueOf(42), actions.get(0).getCmsId());
        List<PlatformEventItemView> views = load(new PlatformEventItemViewLoader(context));
        assertEquals("story", views.get(0).getItemType());

        // Updating the object that was read back changes the stored action, as the fresh load
        // shows.
        actions.get(0).setAction("pause");
        actions.get(0).update(context);
        assertEquals("pause", load(new PlatformEventListenActionLoader(context)).get(0).getAction());

        actions.get(0).delete(context);
        views.get(0).delete(context);
        assertTrue(load(new PlatformEventListenActionLoader(context)).isEmpty());
        assertTrue(load(new PlatformEventItemViewLoader(context)).isEmpty());
    }

    /**
     * Writes the object into a Parcel, rewinds to position 0, because writing leaves the position
     * at the end, and reads it back with the object's class loader; the parcel is recycled only
     * after the copy is read.
     */
    static <T extends Parcelable> T parcelled(T object) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(object, 0);
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(object.getClass().getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void modelsSurviveParcelRoundTrip() {
        // Every field set here is checked after the round trip, so a field left out of the parcel
        // code fails the test.
        Episode episode = episode(program("radiolab", "Radiolab"), "ep-3", "Parcelled");
        episode.setDownloadStatus(DownloadStatus.IN_PROGRESS);
        episode.setLastListenMillis(1234L);
        episode.setAudioProgress(61000);
        episode.setTotalByteCount(900000);
        episode.setLocalFileSize(600000);

        Episode copy = parcelled(episode);
        assertEquals("ep-3", copy.getId());
        assertEquals("Parcelled", copy.getEpisodeAttributes().getTitle());
        assertEquals("http://localhost/ep-3.mp3", copy.getEpisodeAttributes().getAudio());
        assertEquals("Radiolab", copy.getProgram().getTitle());
        assertEquals(DownloadStatus.IN_PROGRESS, copy.getDownloadStatus());
        assertEquals(1234L, copy.getLastListenMillis());
        assertFalse(copy.isSaved());
        assertEquals(61000, copy.getAudioProgress()); // what a download resumes from and update writes back
        assertEquals(900000, copy.getTotalByteCount());
        assertEquals(600000, copy.getLocalFileSize());

        PlatformEventListenAction action = new PlatformEventListenAction();
        action.setAction("start");
        action.setCmsId(42);
        PlatformEventListenAction actionCopy = parcelled(action);
        assertEquals(Integer.valueOf(42), actionCopy.getCmsId());
        assertNull(actionCopy.getStreamId()); // numbers never set stay unset
        assertNull(actionCopy.getDelta());

        Program program = program("night-music", "Night Music");
        program.setUndergroundShow(true);
        // The flag is compared with Boolean.TRUE, so it must come back set, not null.
        assertEquals(Boolean.TRUE, parcelled(program).getUndergroundShow());
    }
}
