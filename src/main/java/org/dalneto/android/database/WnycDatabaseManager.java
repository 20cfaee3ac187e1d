/*
 * Reads episodes and programs through the content provider's URIs using the ContentResolver, and
 * hands saving and reloading of an episode to the episode itself. A single lazily created instance
 * holds the application context for all of this. Lookups match on program name and episode wnyc_id
 * rather than on _id, and the reactive methods run their queries only when subscribed.
 */
package org.dalneto.android.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;

import timber.log.Timber;

public class WnycDatabaseManager {
  private static WnycDatabaseManager instance;
  private final Context context;

  /**
   * Created on the first call and reused afterwards, so later calls ignore their context argument.
   */
  public static WnycDatabaseManager getInstance(Context context) {
    if (null == instance) {
      instance = new WnycDatabaseManager(context);
    }

    return instance;
  }

  private WnycDatabaseManager(Context context) {
    // Keeping the application context avoids holding on to whichever activity or service called
    // first.
    this.context = context.getApplicationContext();
  }

  private Observable<Program> getProgramById(String programId) {
    // Deferred so the query runs on each subscription. It emits one program, or completes empty
    // when no row matches or the resolver returns null.
    return Observable.defer(() -> {
      Uri uri = DBUtils.getContentUri("programs");
      String where = DBUtils.getSelection("program", new String[]{"name"});
      String[] whereParams = new String[]{programId};
      ContentResolver contentResolver = context.getContentResolver();
      Cursor cursor = contentResolver.query(uri, null, where, whereParams, null);
      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            Program program = new Program();
            program = program.read(cursor, false, false);
            return Observable.just(program);
          } else {
            Timber.w("Cannot find program for " + programId);
          }
        } finally {
          // Closed in finally so the cursor is released even if reading it throws.
          cursor.close();
        }
      } else {
        Timber.w("Cannot find program for " + programId);
      }

      return Observable.empty();
    });
  }

  public void saveEpisode(Episode episode) {
    episode.update(context);
  }

  public void readEpisode(Episode episode, boolean localStateOnly) {
    episode.read(context, localStateOnly);
  }

  /**
   * Returns null rather than throwing when the id is unknown.
   */
  @Nullable
  public Episode getEpisodeById(String episodeId) {
    Uri uri = DBUtils.getContentUri("episodes");
    // Matches on the wnyc_id column, not the local _id.
    String where = DBUtils.getSelection("episode", new String[]{"wnyc_id"});
    String[] whereParams = new String[]{episodeId};
    ContentResolver contentResolver = context.getContentResolver();
    Cursor cursor = contentResolver.query(uri, null, where, whereParams, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          Episode resultEpisode = new Episode();
          resultEpisode = resultEpisode.read(cursor, false, false);
          return resultEpisode;
        } else {
          Timber.d("Cannot find episode for " + episodeId);
        }
      } finally {
        cursor.close();
      }
    } else {
      Timber.d("Cannot find episode for " + episodeId);
    }

    return null;
  }

  public Observable<List<Episode>> getNewUnseenEpisodesForProgram(String programId) {
    // When the program is not found, the stream completes without emitting, so subscribers get no
    // list at all rather than an empty one.
    return getProgramById(programId)
        .flatMap(program -> {
          Uri uri = DBUtils.getContentUri("episodes");
          String where = DBUtils.getSelection("episode", new String[]{"program_id", "last_seen_date"});
          // Unseen means a last_seen_date equal to 0. Episodes are matched by the same id that was
          // used for the program lookup.
          String[] whereParams = new String[]{programId, "0"};
          ContentResolver contentResolver = context.getContentResolver();
          Cursor cursor = contentResolver.query(uri, null, where, whereParams, null);
          List<Episode> newEpisodes = new ArrayList<>();
          if (null != cursor) {
            while (cursor.moveToNext()) {
              Episode episode = new Episode();
              episode = episode.read(cursor, false, false);
              newEpisodes.add(episode);
            }
            cursor.close();
          }

          return Observable.just(newEpisodes);
        });
  }
}
