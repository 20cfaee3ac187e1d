/*
 * Opens the episode detail screen for the second city-desk episode from the station data and
 * checks its texts, then its play, share and save actions in turn. Play and share are observed as
 * started activity intents; save and unsave are observed in the database and in the latest toast.
 * The main looper is idled between clicks so each action's posted work has run before the next
 * click.
 */
package org.dalneto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.dalneto.android.R;
import org.dalneto.android.database.WnycDatabaseManager;
import org.dalneto.android.models.Episode;
import org.dalneto.android.net.Station;
import org.dalneto.android.services.Playback;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpisodeDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule public final Station station = new Station();

    /**
     * Public and static so other tests can open the screen for any episode; the episode is passed
     * as the "episode" extra, and Screens.noPlayerRunning() is called before the build.
     */
    public static EpisodeDetailActivity open(Episode episode) {
        Screens.noPlayerRunning();
        return Robolectric.buildActivity(EpisodeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EpisodeDetailActivity.class).putExtra("episode", episode))
                .setup().get();
    }

    private static String text(EpisodeDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEpisodeAndPlaysSharesSavesAndUnsavesIt() throws Exception {
        EpisodeDetailActivity activity = open(Playback.episodes("city-desk").get(1));

        assertEquals("Subway delays explained", text(activity, R.id.episode_title));
        assertEquals("By Ana Ruiz and Ben Cole", text(activity, R.id.authors_text_view));
        assertEquals("May 2, 2024", text(activity, R.id.air_date_text_view));
        assertEquals("00:01", text(activity, R.id.length_text_view));
        assertEquals("Signals.", text(activity, R.id.description_text_view).trim());
        assertEquals("CITY DESK", text(activity, R.id.toolbar_title));

        activity.findViewById(R.id.detail_play_button).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), player.getComponent().getClassName());
        // The player screen receives the episode itself as a parcelable extra, and its id shows it
        // is the one displayed.
        assertEquals("1002", ((Episode) player.getParcelableExtra("episode")).getId());

        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.share_image_view).performClick();
        // Sharing starts a chooser, so the ACTION_SEND intent is read from the started intent's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries a link built from the server's base URL, then story/, then the
        // episode id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(station.server().getBaseUrl() + "story/1002"));

        shadowOf(Looper.getMainLooper()).idle();
        // The same button toggles: this first click saves the episode, the second one below
        // unsaves it, and each shows its own toast.
        activity.findViewById(R.id.save_status_image_button).performClick();
        assertTrue(WnycDatabaseManager.getInstance(context).getEpisodeById("1002").isSaved());
        assertEquals(context.getString(R.string.saved_episode_toast), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.save_status_image_button).performClick();
        assertFalse(WnycDatabaseManager.getInstance(context).getEpisodeById("1002").isSaved());
        assertEquals(context.getString(R.string.unsaved_episode_toast), ShadowToast.getTextOfLatestToast());
    }
}
