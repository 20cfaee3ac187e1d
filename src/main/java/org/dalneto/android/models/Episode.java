/*
 * Episode is a persisted, parcelable record for one episode that links a Program, an
 * EpisodeAttributes record and local download and playback state. read pulls joined program and
 * attribute columns and the local columns from a Cursor, and copyToContentValues writes only the
 * fields holding meaningful values. update and addUpdateOperations persist the episode first and
 * its attributes second. The download methods move downloadStatus between states, save it, and
 * hand the file work to the downloader or delete services. setSaved(boolean, Activity) can start
 * an auto-download or remove the episode from the saved queue.
 */
package org.dalneto.android.models;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;

import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.database.DBObject;
import org.dalneto.android.database.DBUtils;
import org.dalneto.android.events.EpisodeDownloadCancelledEvent;
import org.dalneto.android.services.DeleteDownloadedEpisodeService;
import org.dalneto.android.services.WnycEpisodeDownloaderService;
import org.dalneto.android.utils.IOUtils;
import org.dalneto.android.utils.PermissionUtils;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycSharedPreferences;

public class Episode extends DBObject implements Parcelable{

  /**
   * A last-seen or notification date of -1 means no value has been read or set yet, and
   * copyToContentValues skips it; 0 means explicitly not seen or not notified and is written.
   */
  public static final int LAST_SEEN_UNSEEN = 0;
  private static final int LAST_SEEN_UNKNOWN = -1;

  public static final int NOTIFICATION_NOT_NOTIFIED = 0;
  private static final int NOTIFICATION_UNKNOWN = -1;

  private String airDate;
  private int totalByteCount;
  private String localFileName;
  /**
   * The transient fields are skipped by Gson and Java serialization, so they are filled only from
   * the database or a Parcel.
   */
  private transient Program program;
  /**
   * New or deserialized episodes start as remote-only, which is one of the two states from which
   * downloadToLocalStorage will queue a download.
   */
  private DownloadStatus downloadStatus = DownloadStatus.REMOTE_ONLY;
  private transient long lastSeenDate = LAST_SEEN_UNKNOWN;
  private transient long notificationDate = NOTIFICATION_UNKNOWN;
  @SerializedName("type")
  private String type;

  private int
          audioProgress,
          downloadProgress,
          localFileSize;
  private long lastListenMillis;

  private boolean saved;

  @SerializedName("attributes")
  private EpisodeAttributes episodeAttributes;

  public Episode(){
  }

  protected Episode(Parcel in) {
    super();
    readFromParcel(in);
  }

  @Override
  protected void readFromParcel(Parcel in){
    super.readFromParcel(in);
    setId(in.readString());
    setType(in.readString());
    setProgram(in.readParcelable(Program.class.getClassLoader()));
    setEpisodeAttributes(in.readParcelable(EpisodeAttributes.class.getClassLoader()));
    setLocalFileName(in.readString());
    setSaved(in.readInt() > 0);
    // The status travels as its ordinal, both here and in the download_status column, so
    // reordering DownloadStatus constants would remap parcelled and stored episodes to the wrong
    // state.
    setDownloadStatus(DownloadStatus.values()[in.readInt()]);
    setLastListenMillis(in.readLong());
    setAudioProgress(in.readInt());
    setTotalByteCount(in.readInt());
    setLocalFileSize(in.readInt());
  }

  public static final Creator<Episode> CREATOR = new Creator<Episode>() {
    @Override
    public Episode createFromParcel(Parcel in) {
      return new Episode(in);
    }

    @Override
    public Episode[] newArray(int size) {
      return new Episode[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(getId());
    dest.writeString(getType());
    dest.writeParcelable(program, flags);
    dest.writeParcelable(episodeAttributes, flags);
    dest.writeString(getLocalFileName());
    dest.writeInt(isSaved()?1:0);
    dest.writeInt(getDownloadStatus().ordinal());
    dest.writeLong(getLastListenMillis());
    dest.writeInt(getAudioProgress());
    dest.writeInt(getTotalByteCount());
    dest.writeInt(getLocalFileSize());
  }

  @Override
  public <T extends DBObject> T newInstance() {
    return (T)new Episode();
  }

  /** Updates the episode and then its attached episode attributes. */
  @Override
  public synchronized <T extends DBObject> T update(Context context){
    T result = super.update(context);
    if(getEpisodeAttributes() != null){
      getEpisodeAttributes().update(context);
    }
    return result;
  }

  @Override
  public void addUpdateOperations(Context context, List<ContentProviderOperation> operations) {
    super.addUpdateOperations(context, operations);
    if(getEpisodeAttributes() != null){
      getEpisodeAttributes().addUpdateOperations(context, operations);
    }
  }

  @Override
  public synchronized <T extends DBObject> T read(Cursor c, boolean localStateOnly, boolean useJoins) {
    if(!localStateOnly){
      // A program or attribute object is built only when that table's _id column is present in the
      // cursor, which is when the query joined that table; the nested reads always pass useJoins
      // as true.
      if(DBUtils.getColumnIdx(PROGRAM_TABLE, "_id", c, true) >= 0){
        program =  new Program().<Program>read(c, false, true);
      }

      if(DBUtils.getColumnIdx(EpisodeAttributes.TABLE_NAME_EPISODE_ATTRIBUTES, "_id", c, true) >= 0){
        episodeAttributes = new EpisodeAttributes();
        episodeAttributes = episodeAttributes.<EpisodeAttributes>read(c, false, true);
      }


      int idx = DBUtils.getColumnIdx(getTableName(), WNYC_ID_FIELD, c, useJoins);
      if(idx >= 0) {
        setId(c.getString(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), TYPE, c, useJoins);
      if(idx >= 0) {
        setType(c.getString(idx));
      }



      idx = DBUtils.getColumnIdx(getTableName(), "_id", c, useJoins);
      if(idx >= 0) {
        dbKey = c.getInt(idx);
      }

    }

    // Every local column is optional, and a missing column (index below 0) leaves the current
    // field value unchanged rather than resetting it.
    int idx = DBUtils.getColumnIdx(getTableName(), LAST_LISTEN_FIELD, c, useJoins);
    if(idx >= 0) {
      setLastListenMillis(c.getLong(idx));
    }

    idx = DBUtils.getColumnIdx(getTableName(), AUDIO_PROGRESS_FIELD, c, useJoins);
    if(idx >= 0) {
      setAudioProgress(c.getInt(idx));
    }

    idx = DBUtils.getColumnIdx(getTableName(), SAVED, c, useJoins);
    if(idx >= 0) {
      setSaved(c.getInt(idx) > 0);
    }

    idx = DBUtils.getColumnIdx(getTableName(), TOTAL_BYTE_COUNT, c, useJoins);
    if(idx >= 0) {
      setTotalByteCount(c.getInt(idx));
    }

    idx = DBUtils.getColumnIdx(getTableName(), LOCAL_FILE_SIZE, c, useJoins);
    if(idx >= 0) {
      setLocalFileSize(c.getInt(idx));
    }

    idx = DBUtils.getColumnIdx(getTableName(), LOCAL_FILE_NAME, c, useJoins);
    if(idx >= 0) {
      setLocalFileName(c.getString(idx));
    }

    idx = DBUtils.getColumnIdx(getTableName(), DOWNLOAD_STATUS, c, useJoins);
    if(idx >= 0) {
      setDownloadStatus(DownloadStatus.values()[c.getInt(idx)]);
    }

    idx = DBUtils.getColumnIdx(getTableName(), LAST_SEEN_DATE, c, useJoins);
    if (idx >= 0) {
      setLastSeenDate(c.getLong(idx));
    }

    idx = DBUtils.getColumnIdx(getTableName(), NOTIFICATION_DATE, c, useJoins);
    if (idx >= 0) {
      setNotificationDate(c.getLong(idx));
    }

    // The superclass read runs last and its return value becomes the result of this method.
    return super.read(c, localStateOnly, useJoins);
  }

  @Override
  protected void copyToContentValues(ContentValues dst){
    super.copyToContentValues(dst);
    if(!TextUtils.isEmpty(getId())){
      dst.put(WNYC_ID_FIELD, getId());
    }

    if(!TextUtils.isEmpty(getType())){
      dst.put(TYPE, getType());
    }

    if(getLastListenMillis() > 0){
      dst.put(LAST_LISTEN_FIELD, getLastListenMillis());
    }

    if(getAudioProgress() >= 0){
      dst.put(AUDIO_PROGRESS_FIELD, getAudioProgress());
    }

    // The program_id column receives the program's name, and it is skipped when no program is
    // attached.
    if(!TextUtils.isEmpty(getProgramId())){
      dst.put("program_id", getProgramId());
    }

    dst.put(SAVED, isSaved()?1:0);

    if(getTotalByteCount() >= 0){
      dst.put(TOTAL_BYTE_COUNT, getTotalByteCount());
    }
    if(getLocalFileSize() >= 0){
      dst.put(LOCAL_FILE_SIZE, getLocalFileSize());
    }

    if(!TextUtils.isEmpty(getLocalFileName())){
      dst.put(LOCAL_FILE_NAME, getLocalFileName());
    }

    if(getDownloadStatus() != null){
      dst.put(DOWNLOAD_STATUS, getDownloadStatus().ordinal());
    }

    // With lastSeenDate at 0 (unseen) the value is written, because 0 > -1; only the -1 sentinel
    // is skipped.
    if (lastSeenDate > LAST_SEEN_UNKNOWN) {
      dst.put(LAST_SEEN_DATE, lastSeenDate);
    }

    if (notificationDate > NOTIFICATION_UNKNOWN) {
      dst.put(NOTIFICATION_DATE, notificationDate);
    }
  }

  @Override
  public boolean equals(Object o) {
    if(o == null || !(o instanceof Episode)){
      return false;
    }

    if(getId() == null){
      return false;
    }

    return getId().equals(((Episode) o).getId());
  }

  @Override
  public void setId(String id){
    this.id = id;
  }

  @Override
  public String getId(){
    return this.id;
  }

  /**
   * Without the external-storage write permission this returns false and changes nothing.
   */
  public boolean downloadToLocalStorage(Context ctx){
    if(PermissionUtils.hasPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      return downloadToLocalStorage(ctx, true);
    }
    else {
      return false;
    }
  }
  /**
   * A download is queued only from REMOTE_ONLY or FAILED, and the method returns true only then. A
   * call made while the download is PENDING, IN_PROGRESS or LOCAL returns false with no side
   * effects.
   */
  public boolean downloadToLocalStorage(Context ctx, boolean launchService){

    if((this.downloadStatus == DownloadStatus.REMOTE_ONLY) ||
            (this.downloadStatus == DownloadStatus.FAILED)){
      // A target path is chosen only when none is stored, so a retry after FAILED reuses the
      // earlier file path. episodeAttributes is dereferenced here, so it must be set on this
      // branch.
      if(TextUtils.isEmpty(getLocalFileName())) {
        File episodeAudioFile = IOUtils.getEpisodeAudioFile(ctx, episodeAttributes.getAudio());
        if(episodeAudioFile != null) {
          setLocalFileName(episodeAudioFile.getAbsolutePath());
        }
      }
      setDownloadStatus(DownloadStatus.PENDING);
      // The PENDING status is persisted before the service is launched; with launchService false,
      // the caller must start the download itself.
      update(ctx);

      if(launchService)
        WnycEpisodeDownloaderService.launchService(ctx, this);
      return true;
    }
    return false;
  }

  /**
   * A cancellation event is posted only for PENDING, IN_PROGRESS or FAILED downloads. The delete
   * service is launched in every state, including LOCAL and REMOTE_ONLY.
   */
  public void deleteFromLocalStorage(Context ctx){
    if((this.downloadStatus == DownloadStatus.PENDING) ||
            (this.downloadStatus == DownloadStatus.IN_PROGRESS) || (this.downloadStatus == DownloadStatus.FAILED)){
      // announce that the pending or running download is cancelled
      WnycApplication.BUS.post(
              new EpisodeDownloadCancelledEvent(this)
      );
    }

    DeleteDownloadedEpisodeService.launchService(ctx, Episode.this);
  }

  /**
   * The return value reports only whether the file was deleted: with no stored file name it is
   * false, yet the status and sizes are still reset to remote-only and zero and saved.
   */
  public boolean deleteEpisodeFile(Context ctx){
    boolean result = false;
    if(!TextUtils.isEmpty(getLocalFileName())){
      result = new File(getLocalFileName()).delete();
    }
    read(ctx,false);
    setDownloadStatus(DownloadStatus.REMOTE_ONLY);
    setLocalFileSize(0);
    setTotalByteCount(0);
    update(ctx);
    return result;
  }
  /**
   * A partly downloaded or failed file counts as stored when its recorded local size exceeds
   * 512000. For example, FAILED with a size of 600000 is true, while IN_PROGRESS with a size of
   * 100000 is false.
   */
  public boolean isStoredLocally(){
    return (this.downloadStatus == DownloadStatus.LOCAL) ||
            ((this.downloadStatus == DownloadStatus.IN_PROGRESS ||
                    (this.downloadStatus == DownloadStatus.FAILED))
                    && getLocalFileSize() > 512000);
  }

  public String getLocalFileName() {
    return StringUtils.getEmptyStringForNull(localFileName);
  }

  public void setLocalFileName(String localFileName) {
    this.localFileName = localFileName;
  }

  public Program getProgram() {
    return program;
  }

  public void setProgram(Program program) {
    this.program = program;
  }

  public DownloadStatus getDownloadStatus() {
    return downloadStatus;
  }

  public void setDownloadStatus(DownloadStatus status) {
    this.downloadStatus = status;
  }

  public String getAirDate() {
    return StringUtils.getEmptyStringForNull(airDate);
  }

  public void setAirDate(String airDate) {
    this.airDate = airDate;
  }

  @Override
  public String getDBPath() {
    return "episodes";
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * The program's name serves as its id, and it is null rather than empty without a program, so
   * copyToContentValues skips program_id in that case.
   */
  public String getProgramId() {
    if(this.program != null)
      return this.program.getProgramName();
    return null;
  }

  public String getProgramTitle() {
    if(this.program != null)
      return this.program.getTitle();
    return "";
  }

  public String getProgramImageUrl(){
    if(this.program != null)
      return this.program.getImageUrl();
    return "";
  }

  public int getTotalByteCount() {
    return totalByteCount;
  }

  public void setTotalByteCount(int totalByteCount) {
    this.totalByteCount = totalByteCount;
  }

  public int getLocalFileSize() {
    return localFileSize;
  }

  public void setLocalFileSize(int localFileSize) {
    this.localFileSize = localFileSize;
  }

  public int getAudioProgress() {
    return audioProgress;
  }

  public void setAudioProgress(int audioProgress) {
    this.audioProgress = audioProgress;
  }

  public int getDownloadProgress() {
    return downloadProgress;
  }

  public void setDownloadProgress(int downloadProgress) {
    this.downloadProgress = downloadProgress;
  }

  public long getLastListenMillis() {
    return lastListenMillis;
  }

  public void setLastListenMillis(long lastListenMillis) {
    this.lastListenMillis = lastListenMillis;
  }


  public boolean isSaved() {
    return saved;
  }

  /**
   * The episode is re-read before the flag changes, and the caller persists the new saved value
   * itself. When auto-download is enabled but permission is missing, the permission is requested
   * and no download starts in this call.
   */
  public void setSaved(boolean saved, Activity activity) {
    this.read(activity, false);
    this.setSaved(saved);
    if(saved && WnycSharedPreferences.getInstance(activity).getAutoDownloadStatus()) {
      if(PermissionUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        this.downloadToLocalStorage(activity);
      }
      else {
        PermissionUtils.askPermission(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                PermissionUtils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
      }
    }
    // Only unsaving touches the playback queue; saving never adds the episode to it here.
    if(!saved) {
      PlaybackQueueManager.getInstance().removeEpisodeFromSavedQueue(this);
    }
  }

  private void setSaved(boolean saved) {
    this.saved = saved;
  }

  /**
   * The -1 unknown sentinel and the 0 unseen value both count as not seen; only a positive date
   * counts as seen.
   */
  public boolean hasSeen() {
    return lastSeenDate > LAST_SEEN_UNSEEN;
  }

  public void setLastSeenDate(long lastSeenDate) {
    this.lastSeenDate = lastSeenDate;
  }

  public boolean hasNotified() {
    return notificationDate > NOTIFICATION_NOT_NOTIFIED;
  }

  public void setNotificationDate(long notificationDate) {
    this.notificationDate = notificationDate;
  }

  public long getLastSeenDate(){
    return lastSeenDate;
  }

  public long getNotificationDate() {
    return notificationDate;
  }
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public EpisodeAttributes getEpisodeAttributes() {
    return episodeAttributes;
  }

  public void setEpisodeAttributes(EpisodeAttributes episodeAttributes) {
    this.episodeAttributes = episodeAttributes;
  }

  public String getAnalyticsDescription() {
    StringBuilder b = new StringBuilder();
    b.append(getProgramTitle());
    b.append(" | ");
    b.append(getEpisodeAttributes().getTitle());

    return b.toString();
  }

  public static final String
          WNYC_ID_FIELD = "wnyc_id",
          LAST_LISTEN_FIELD = "last_listen",
          AUDIO_PROGRESS_FIELD = "audio_progress",
          PROGRAM_TABLE = "program",

          LOCAL_FILE_NAME = "local_file_name",
          DOWNLOAD_STATUS = "download_status",
          TOTAL_BYTE_COUNT = "total_byte_count",
          LOCAL_FILE_SIZE = "local_file_size",
          LAST_SEEN_DATE = "last_seen_date",
          NOTIFICATION_DATE = "notification_date",
          TYPE = "type",
          TABLE_NAME = "episode";

  @Override
  protected long loadDBKey(Context ctx) {
    String where = DBUtils.getSelection(getTableName(), new String[]{WNYC_ID_FIELD});
    String[] args = new String[]{String.valueOf(id)};
    return loadDBKey(ctx, where, args);
  }

  private static final String
          SAVED = "saved";
}
