/*
 * Stores one listening session as a database row and as a Parcelable, with a broadcast type that
 * decides which related object it carries. On-demand entries carry an episode and that episode's
 * program. Live-stream entries carry only a program, and the remaining types carry neither. The
 * type drives every storage path: the content values written, the joined columns read back from a
 * cursor, and the parcel layout. These three paths must agree on which fields exist for each type.
 * Equality also follows the type, comparing episodes for on-demand entries and programs for live
 * streams.
 */
package org.dalneto.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.dalneto.android.database.DBObject;
import org.dalneto.android.database.DBUtils;

public class ListeningHistoryEntry extends DBObject implements HistoryEntry {
  
  private static final String DB_PATH = "listeninghistory";
  private static final String TABLE_NAME = "listeninghistory";
  /**
   * Defaults to construction time; read and readFromParcel replace it with stored epoch
   * milliseconds.
   */
  private Date startedAt = new Date();
  private BroadcastType type;
  private Program program;
  private Episode episode;

  public ListeningHistoryEntry() {
    this.setId(null);
  }
  
  public ListeningHistoryEntry(Episode episode) {
    this();
    this.setEpisode(episode);
    // Only this constructor sets a type, always ON_DEMAND. The no-arg form leaves type null until
    // read or readFromParcel fills it.
    this.type = BroadcastType.ON_DEMAND;
  }
  
  protected ListeningHistoryEntry(Parcel in) {
    this();
    readFromParcel(in);
  }
  
  private void setEpisode(Episode episode) {
    this.episode = episode;
    // The program is taken from the episode, so on-demand entries also carry one, which
    // copyToContentValues writes.
    this.program = episode.getProgram();
  }

  @Override
  public long getTimestamp() {
    return this.startedAt.getTime();
  }

  public Program getProgram() {
    return program;
  }

  public Episode getEpisode() {
    return episode;
  }

  public BroadcastType getType() {
    return type;
  }
  
  @Override
  public <T extends DBObject> T newInstance() {
    return (T)new ListeningHistoryEntry();
  }

  @Override
  public String getDBPath() {
    return DB_PATH;
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other != null && other instanceof ListeningHistoryEntry) {
      final ListeningHistoryEntry rhs = (ListeningHistoryEntry)other;
      // Apart from the same instance, an entry with a null type never equals anything, and types
      // other than the two cases below fall through to false.
      if (type != null && type == rhs.type) {
        switch (type) {
        case ON_DEMAND:
          return episode != null && episode.equals(rhs.episode);
        case LIVE_STREAM:
          // A live-stream entry whose program has a null name equals only itself as the same
          // instance.
          return program != null && program.getProgramName() != null && program.equals(rhs.program);
        }
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Only the episode id feeds the hash, so live-stream entries and entries whose episode has no
    // id all hash to 0.
    return episode != null && episode.getId() != null ? episode.getId().hashCode() : 0;
  }
  
  @Override
  protected void copyToContentValues(ContentValues result) {
    super.copyToContentValues(result);
    result.put("started_at", startedAt.getTime());
    
    // on-demand entries also store their program
    switch (type) {
    case ON_DEMAND:
      result.put("episode_id", episode.getId());            
    case LIVE_STREAM:
      result.put("program_id", program.getProgramName());
      break;
    case LIVE_RELAY:
    case PROGRAM:
    case OVERNIGHT_MUSIC:
    case PODCAST:
    }
    // Stored as an ordinal, which read and readFromParcel use to index BroadcastType.values().
    // Reordering the enum constants would remap existing rows to other types.
    result.put("type", type.ordinal());
  }

  @Override
  public synchronized <T extends DBObject> T read(Cursor c,
      boolean localStateOnly, boolean useJoins) {
    int idx = DBUtils.getColumnIdx(getTableName(),
        "type", c, useJoins);
    if (idx >= 0) {
      // If the type column is absent, type keeps its previous value, and the switch below needs it
      // to be non-null.
      type = BroadcastType.values()[c.getInt(idx)];
    }

    idx = DBUtils.getColumnIdx(getTableName(),
        "started_at", c, useJoins);
    if (idx >= 0) {
      startedAt = new Date(c.getLong(idx));
    }

    switch (type) {
    case ON_DEMAND:
      // Joins are always requested here regardless of useJoins, so the cursor must carry the
      // joined episode columns. The nested read consumes the same cursor row.
      idx = DBUtils.getColumnIdx("episode", "_id", c, true);
      if (idx >= 0) {
        this.setEpisode(new Episode().<Episode>read(c, localStateOnly, true));
      }
      break;
    case LIVE_STREAM:
      idx = DBUtils.getColumnIdx("program", "_id", c, true);
      if (idx >= 0) {
        program = new Program().<Program>read(c, localStateOnly, true);
      }
      break;
    case LIVE_RELAY:
    case PROGRAM:
    case OVERNIGHT_MUSIC:
    case PODCAST:
    }

    // Subclass fields are filled first, then DBObject's read finishes and supplies the returned
    // object.
    return super.read(c, localStateOnly, useJoins);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeLong(startedAt.getTime());
    // Layout: superclass data, start millis, type ordinal, then one parcelable only for ON_DEMAND
    // or LIVE_STREAM. readFromParcel reads in the same order.
    out.writeInt(type.ordinal());
    switch (type) {
    case ON_DEMAND:
      out.writeParcelable(episode, 0);
      break;
    case LIVE_STREAM:
      out.writeParcelable(program, 0);
      break;
    case LIVE_RELAY:
    case PROGRAM:
    case OVERNIGHT_MUSIC:
    case PODCAST:
    }
  }
  
  @Override
  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    startedAt = new Date(in.readLong());
    type = BroadcastType.values()[in.readInt()];
    switch (type) {
    case ON_DEMAND:
      // Only the episode was written, so setEpisode restores the program from it.
      this.setEpisode(in.readParcelable(Episode.class.getClassLoader()));
      break;
    case LIVE_STREAM:
      program = in.readParcelable(Program.class.getClassLoader());
      break;
    case LIVE_RELAY:
    case PROGRAM:
    case OVERNIGHT_MUSIC:
    case PODCAST:
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Rebuilds entries through the protected constructor, which runs the no-arg constructor and then
   * readFromParcel.
   */
  public static final Parcelable.Creator<ListeningHistoryEntry> CREATOR = new Creator<ListeningHistoryEntry>() {
    
    @Override
    public ListeningHistoryEntry[] newArray(int size) {
      return new ListeningHistoryEntry[size];
    }
    
    @Override
    public ListeningHistoryEntry createFromParcel(Parcel source) {
      return new ListeningHistoryEntry(source);
    }
  };

}
