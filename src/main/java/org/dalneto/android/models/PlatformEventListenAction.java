/*
 * Holds one listen event (action, audio and item types, two ids, playback position, delta, screen,
 * and a timestamp kept as text) and converts it between Gson field names, an Android Parcel and a
 * database row. The parcel methods move fields in one fixed order after the superclass's own
 * fields, so the two methods must change together. The cursor read and copyToContentValues map
 * each field to a column of the same name in the table named by getTableName, and pass the
 * inherited state to the DBObject methods.
 */
package org.dalneto.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.dalneto.android.database.DBObject;
import org.dalneto.android.database.DBUtils;

public class PlatformEventListenAction extends DBObject {

    /**
     * Each SerializedName equals its Java field name, and the same strings are used as column
     * names in read and copyToContentValues.
     */
    @SerializedName("action")
    private String action;
    @SerializedName("audioType")
    private String audioType;
    @SerializedName("cmsId")
    private Integer cmsId;
    @SerializedName("currentAudioPosition")
    private Long currentAudioPosition;
    @SerializedName("delta")
    private Long delta;
    @SerializedName("itemType")
    private String itemType;
    @SerializedName("mobileScreen")
    private String mobileScreen;
    @SerializedName("streamId")
    private Integer streamId;
    @SerializedName("timestamp")
    private String timestamp;


    public PlatformEventListenAction() {
        super();

    }

    /**
     * Called by CREATOR; fills a fresh instance from a parcel that writeToParcel produced.
     */
    protected PlatformEventListenAction(Parcel in) {
        readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        action = source.readString();
        audioType = source.readString();
        cmsId = (Integer) source.readValue(Integer.class.getClassLoader());
        currentAudioPosition = (Long) source.readValue(Long.class.getClassLoader());
        delta = (Long) source.readValue(Long.class.getClassLoader());
        itemType = source.readString();
        mobileScreen = source.readString();
        streamId = (Integer) source.readValue(Integer.class.getClassLoader());
        timestamp = source.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(action);
        dest.writeString(audioType);
        dest.writeValue(cmsId);
        dest.writeValue(currentAudioPosition);
        dest.writeValue(delta);
        dest.writeString(itemType);
        dest.writeString(mobileScreen);
        dest.writeValue(streamId);
        dest.writeString(timestamp);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTableName() {
        // Table name and DB path are the same string here. read passes the table name to
        // DBUtils.getColumnIdx for every column lookup.
        return "platformEventListenAction";
    }

    @Override
    public String getDBPath() {
        return "platformEventListenAction";
    }

    @Override
    public <T extends DBObject> T newInstance() {
        // The cast is unchecked, so the caller's T decides the static type. Asking for an
        // unrelated DBObject subtype fails with a ClassCastException at the caller's assignment.
        return (T) new PlatformEventListenAction();
    }

    @Override
    public synchronized <T extends DBObject> T read(Cursor c, boolean localStateOnly, boolean useJoins) {
        if (!localStateOnly) {
            int colIdx = -1;

            colIdx = DBUtils.getColumnIdx(getTableName(), "action", c, useJoins);
            if (colIdx >= 0) {
                setAction(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "audioType", c, useJoins);
            if (colIdx >= 0) {
                setAudioType(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "cmsId", c, useJoins);
            if (colIdx >= 0) {
                setCmsId(c.getInt(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "currentAudioPosition", c, useJoins);
            if (colIdx >= 0) {
                setCurrentAudioPosition(c.getLong(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "delta", c, useJoins);
            if (colIdx >= 0) {
                setDelta(c.getLong(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "itemType", c, useJoins);
            if (colIdx >= 0) {
                setItemType(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "mobileScreen", c, useJoins);
            if (colIdx >= 0) {
                setMobileScreen(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "streamId", c, useJoins);
            if (colIdx >= 0) {
                setStreamId(c.getInt(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "timestamp", c, useJoins);
            if (colIdx >= 0) {
                setTimestamp(c.getString(colIdx));
            }

        }

        return super.read(c, localStateOnly, useJoins);
    }

    @Override
    protected void copyToContentValues(ContentValues cv) {
        // Null or empty strings are left out, so they never overwrite those columns.
        super.copyToContentValues(cv);
        if (!TextUtils.isEmpty(getAction())) {
            cv.put("action", getAction());
        }

        if (!TextUtils.isEmpty(getAudioType())) {
            cv.put("audioType", getAudioType());
        }

        // The three numeric fields are put unconditionally, so a null one is stored as an explicit
        // null value in the ContentValues.
        cv.put("cmsId", getCmsId());

        cv.put("currentAudioPosition", getCurrentAudioPosition());

        cv.put("delta", getDelta());

        if (!TextUtils.isEmpty(getItemType())) {
            cv.put("itemType", getItemType());
        }

        if (!TextUtils.isEmpty(getMobileScreen())) {
            cv.put("mobileScreen", getMobileScreen());
        }

        cv.put("streamId", getStreamId());

        if (!TextUtils.isEmpty(getTimestamp())) {
            cv.put("timestamp", getTimestamp());
        }

    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getAudioType() {
        return audioType;
    }

    public Integer getCmsId() {
        return cmsId;
    }

    public void setCmsId(Integer cmsId) {
        this.cmsId = cmsId;
    }

    public Long getCurrentAudioPosition() {
        return currentAudioPosition;
    }

    public void setCurrentAudioPosition(Long currentAudioPosition) {
        this.currentAudioPosition = currentAudioPosition;
    }

    public Long getDelta() {
        return delta;
    }

    public void setDelta(Long delta) {
        this.delta = delta;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setMobileScreen(String mobileScreen) {
        this.mobileScreen = mobileScreen;
    }

    public String getMobileScreen() {
        return mobileScreen;
    }

    public void setStreamId(Integer streamId) {
        this.streamId = streamId;
    }

    public Integer getStreamId() {
        return streamId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }


    /**
     * Required by Android's Parcelable contract. Unparceling goes through the protected
     * constructor and therefore through readFromParcel.
     */
    public static final Parcelable.Creator<PlatformEventListenAction> CREATOR = new Parcelable.Creator<PlatformEventListenAction>() {

        public PlatformEventListenAction createFromParcel(Parcel in) {
            return new PlatformEventListenAction(in);

        }

        public PlatformEventListenAction[] newArray(int size) {
            return new PlatformEventListenAction[size];
        }
    };
}
