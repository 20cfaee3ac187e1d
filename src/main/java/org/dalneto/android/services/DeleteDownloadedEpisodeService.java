/*
 * Deletes a downloaded episode's stored file on the IntentService worker thread and reports the
 * outcome on the shared BUS. launchService stores the episode under the "episode" extra, which
 * onHandleIntent reads back, so both keys must match.
 */
package org.dalneto.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.EpisodeDeletedEvent;
import org.dalneto.android.models.Episode;

public class DeleteDownloadedEpisodeService extends IntentService {

    public static void launchService(Context context, Episode episode) {
        Intent i = new Intent(context, DeleteDownloadedEpisodeService.class);
        if (episode != null) {
            i.putExtra("episode", episode);
        }
        context.startService(i);
    }

    public DeleteDownloadedEpisodeService() {
        super("DeleteStoredEpisodeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Episode episode = intent.getParcelableExtra("episode");
        boolean deleted = false;
        if (episode != null) {
            deleted = episode.deleteEpisodeFile(this);
        }
        // A missing episode still produces an event, with deleted left false, unless BUS is null.
        if (WnycApplication.BUS != null) {
            WnycApplication.BUS.post(new EpisodeDeletedEvent(episode, deleted));
        }
    }
}
