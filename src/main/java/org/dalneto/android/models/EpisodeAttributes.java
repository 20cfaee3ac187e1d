/*
 * EpisodeAttributes is the persisted, parcelable descriptive data for an episode: title,
 * description body, duration, dates, URL, audio and authors. Audio and authors are held as lists
 * but stored and parcelled as single packed strings. Each getter converts a list into its packed
 * string, and each setter turns a packed string back into a list. read and copyToContentValues map
 * these fields to episode_attributes columns, and loadDBKey finds the stored row by the value in
 * the column named by EPISODE_PK_FIELD. Episode reads and updates this object together with its
 * own row.
 */
package org.dalneto.android.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.dalneto.android.database.DBObject;
import org.dalneto.android.database.DBUtils;
import org.dalneto.android.utils.StringUtils;

public class EpisodeAttributes extends DBObject {

  @SerializedName("title")
  private String title;

  @SerializedName("appearances")
  private Appearances appearances;

  /**
   * The audio holder starts out non-null, so setAudio can fill it without creating it first.
   */
  @SerializedName("audio")
  private SingleOrArray<String> audio = new SingleOrArray<String>();

  @SerializedName("body")
  private String body;

  @SerializedName("estimated-duration")
  private Integer duration;

  @SerializedName("url")
  private String episodeUrl;

  @SerializedName("newsdate")
  private String newsDate;

  @SerializedName("cms-pk")
  private String pk;

  public EpisodeAttributes() {
  }

  public EpisodeAttributes(Parcel in) {
    readFromParcel(in);
  }

  @Override
  public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    setAudio(in.readString());
    setBody(in.readString());
    setDuration(in.readInt());
    setNewsDate(in.readString());
    setPk(in.readString());
    setEpisodeUrl(in.readString());
    setTitle(in.readString());
    // Authors arrive as one packed string and are split back into a list; setAuthors creates the
    // Appearances holder if none exists yet.
    setAuthors(in.readString());
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(getAudio());
    dest.writeString(getBody());
    dest.writeInt(getDuration());
    dest.writeString(getNewsDate());
    dest.writeString(getPk());
    dest.writeString(getEpisodeUrl());
    dest.writeString(getTitle());
    dest.writeString(getAuthorsAsString());
  }

  public static final Creator<EpisodeAttributes> CREATOR = new Creator<EpisodeAttributes>() {
    @Override
    public EpisodeAttributes createFromParcel(Parcel in) {
      return new EpisodeAttributes(in);
    }

    @Override
    public EpisodeAttributes[] newArray(int size) {
      return new EpisodeAttributes[size];
    }
  };

  @Override
  public void copyToContentValues(ContentValues dst) {
    super.copyToContentValues(dst);

    if (!TextUtils.isEmpty(getAudio())) {
      dst.put(EPISODE_AUDIO_FIELD, getAudio());
    }

    if (!TextUtils.isEmpty(getBody())) {
      dst.put(EPISODE_BODY_FIELD, getBody());
    }

    if (getDuration() > 0) {
      dst.put(EPISODE_DURATION_FIELD, getDuration());
    }

    if (!TextUtils.isEmpty(getNewsDate())) {
      dst.put(EPISODE_NEWSDATE_FIELD, getNewsDate());
    }

    if (!TextUtils.isEmpty(getPk())) {
      dst.put(EPISODE_PK_FIELD, getPk());
    }

    if (!TextUtils.isEmpty(getEpisodeUrl())) {
      dst.put(EPISODE_URL_FIELD, getEpisodeUrl());
    }

    if (!TextUtils.isEmpty(getTitle())) {
      dst.put(EPISODE_TITLE_FIELD, getTitle());
    }

    if (!TextUtils.isEmpty(getAuthorsAsString())) {
      dst.put(EPISODE_AUTHORS_FIELD, getAuthorsAsString());
    }
  }

  @Override
  public synchronized <T extends DBObject> T read(Cursor c, boolean localStateOnly, boolean useJoins) {
    // With localStateOnly true, no column is read here, since every field of this class is
    // descriptive rather than local state.
    if (!localStateOnly) {
      int idx = DBUtils.getColumnIdx(getTableName(), EPISODE_AUDIO_FIELD, c, useJoins);
      if (idx >= 0) {
        setAudio(c.getString(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), EPISODE_BODY_FIELD, c, useJoins);
      if (idx >= 0) {
        setBody(c.getString(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), EPISODE_DURATION_FIELD, c, useJoins);
      if (idx >= 0) {
        setDuration(c.getInt(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), EPISODE_NEWSDATE_FIELD, c, useJoins);
      if (idx >= 0) {
        setNewsDate(c.getString(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), EPISODE_PK_FIELD, c, useJoins);
      if (idx >= 0) {
        setPk(c.getString(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), EPISODE_URL_FIELD, c, useJoins);
      if (idx >= 0) {
        setEpisodeUrl(c.getString(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), EPISODE_TITLE_FIELD, c, useJoins);
      if (idx >= 0) {
        setTitle(c.getString(idx));
      }

      idx = DBUtils.getColumnIdx(getTableName(), EPISODE_AUTHORS_FIELD, c, useJoins);
      if (idx >= 0) {
        String authorsList = c.getString(idx);
        // A null authors column is skipped, which keeps the existing appearances instead of
        // unpacking a null string.
        if (authorsList != null) {
          setAuthors(c.getString(idx));
        }
      }
    }

    return super.read(c, localStateOnly, useJoins);
  }

  /**
   * Two or more audio items are joined into one packed string, one item is returned as is, and an
   * empty or null holder yields "".
   */
  public String getAudio() {
    String result = null;
    if (audio != null) {// make string of multiple items or if single just pass back single value
      if (audio.getSize() > 1) {
        result = StringUtils.packItemsAsOneString(audio.getItems());
      } else if (audio.getSize() == 1) {
        result = audio.getItem();
      }
    }
    return StringUtils.getEmptyStringForNull(result);
  }

  public void setAudio(String audioString) {
    if (audioString != null) {
      // A string containing the comma separator is split into several items, so a single value
      // that itself contains a comma would also be split. A null argument leaves the current audio
      // unchanged.
      if (audioString.contains(SEPARATOR)) {//construct multiple objects
        audio.setItems(StringUtils.unpackItemsAsArray(audioString));
      } else { // fill object with one item
        audio.setItem(audioString);
      }
    }
  }

  public String getBody() {
    return (body == null) ? "" : body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  /**
   * A missing duration reads as 0, which lets writeToParcel call writeInt without unboxing null.
   */
  public Integer getDuration() {
    return (duration == null) ? 0 : duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  public String getNewsDate() {
    return newsDate;
  }

  public void setNewsDate(String newsDate) {
    this.newsDate = newsDate;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getPk() {
    return pk;
  }

  public void setPk(String pk) {
    this.pk = pk;
  }

  public String getEpisodeUrl() {
    return episodeUrl;
  }

  public void setEpisodeUrl(String episodeUrl) {
    this.episodeUrl = episodeUrl;
  }

  private String getAppearances() {
    String result = null;
    if (appearances != null && appearances.getAuthors() != null && appearances.getAuthors().size() > 0) {
      result = StringUtils.packItemsAsOneString(appearances.getAuthors());
    }
    return StringUtils.getEmptyStringForNull(result);
  }

  private void setAppearances(String authorsPacked) {
    Appearances newAppearance = new Appearances();
    newAppearance.setAuthors(StringUtils.unpackItemsAsArray(authorsPacked));
    appearances = newAppearance;
  }

  /**
   * Unlike the string getters, this returns null rather than an empty list when there is no
   * Appearances holder.
   */
  public List<String> getAuthorsAsArray() {
    if (appearances != null) {
      return appearances.getAuthors();
    } else {
      return null;
    }
  }

  /**
   * The packed string is "" unless at least one author exists, so copyToContentValues skips the
   * authors column for an empty list.
   */
  private String getAuthorsAsString() {
    String result = null;
    if (appearances != null && appearances.getAuthors() != null && appearances.getAuthors().size() > 0) {
      result = StringUtils.packItemsAsOneString(appearances.getAuthors());
    }
    return StringUtils.getEmptyStringForNull(result);
  }

  private void setAuthors(String authorsPacked) {
    if (appearances == null) {
      appearances = new Appearances();
    }
    appearances.setAuthors(StringUtils.unpackItemsAsArray(authorsPacked));
  }

  @Override
  public <T extends DBObject> T newInstance() {
    return (T) new EpisodeAttributes();
  }

  @Override
  protected long loadDBKey(Context ctx) {
    String where = DBUtils.getSelection(getTableName(), new String[]{EPISODE_PK_FIELD});
    String[] args = new String[]{getPk()};
    return loadDBKey(ctx, where, args);
  }

  @Override
  public String getDBPath() {
    return "episode_attributes";
  }

  @Override
  public String getTableName() {
    return TABLE_NAME_EPISODE_ATTRIBUTES;
  }

  /**
   * SEPARATOR is what setAudio checks for to decide between one item and several.
   */
  public static final String
          TABLE_NAME_EPISODE_ATTRIBUTES = "episode_attributes",
          EPISODE_AUDIO_FIELD = "audio",
          EPISODE_BODY_FIELD = "description",
          EPISODE_DURATION_FIELD = "duration",
          EPISODE_NEWSDATE_FIELD = "newsdate",
          EPISODE_PK_FIELD = "slug",
          EPISODE_URL_FIELD = "episode_url",
          EPISODE_TITLE_FIELD = "title",
          EPISODE_AUTHORS_FIELD = "authors",
          SEPARATOR = ",";

}
