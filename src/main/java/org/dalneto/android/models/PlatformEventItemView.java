/*
 * Records an item-view event (CMS id, item type, screen, referrer and timestamp string) that Gson
 * fills from JSON. It is stored as a DBObject row and passed as a Parcelable. The cursor and
 * content-value column names match the JSON names. read and copyToContentValues move the fields
 * between the database and the object, while readFromParcel and writeToParcel mirror each other
 * with superclass data first.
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

public class PlatformEventItemView extends DBObject {
  
  /**
   * Boxed so a missing id stays null through the parcel, via readValue and writeValue, and through
   * content values.
   */
  @SerializedName(value="cmsId")
  private Integer cmsId;
  
  @SerializedName(value="itemType")
  private String itemType;
  
  @SerializedName(value="mobileScreen")
  private String mobileScreen;

  @SerializedName(value="referrer")
  private String referrer;

  @SerializedName(value="timestamp")
  private String timestamp;

  public PlatformEventItemView() {
  }
  
  /**
   * Used by CREATOR. readFromParcel restores superclass state before this class's fields.
   */
  protected PlatformEventItemView(Parcel in) {
    this.readFromParcel(in);
  }

  /**
   * go through child members
   * and read them into this object.
   */
  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    
    // readValue pairs with writeValue, so a null cmsId survives the round trip.
    cmsId = (Integer) in.readValue(Integer.class.getClassLoader());
    itemType = in.readString();
    mobileScreen = in.readString();
    referrer = in.readString();
    timestamp = in.readString();
  }
  
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeValue(cmsId);
    dest.writeString(itemType);
    dest.writeString(mobileScreen);
    dest.writeString(referrer);
    dest.writeString(timestamp);
  }
  @Override
  public <T extends DBObject> T newInstance() {
    return (T) new PlatformEventItemView();
  }
  
  @Override
  public synchronized <T extends DBObject> T read(Cursor c, boolean localStateOnly, boolean useJoins) {
    // With localStateOnly set, none of these columns are read, and only DBObject's state is loaded
    // through super.read.
    if (!localStateOnly) {
      int idx = DBUtils.getColumnIdx(getTableName(), "cmsId", c, useJoins);
      // A negative index means the column is absent, and the field then keeps its current value.
      if (idx >= 0 ) {
        setCmsId(c.getInt(idx));
      }
      idx = DBUtils.getColumnIdx(getTableName(), "itemType", c, useJoins);
      if (idx >= 0 ) {
        setItemType(c.getString(idx));
      }
      idx = DBUtils.getColumnIdx(getTableName(), "mobileScreen", c, useJoins);
      if (idx >= 0 ) {
        setMobileScreen(c.getString(idx));
      }
      idx = DBUtils.getColumnIdx(getTableName(), "referrer", c, useJoins);
      if (idx >= 0 ) {
        setReferrer(c.getString(idx));
      }
      idx = DBUtils.getColumnIdx(getTableName(), "timestamp", c, useJoins);
      if (idx >= 0 ) {
        setTimestamp(c.getString(idx));
      }
    }
    return super.read(c, localStateOnly, useJoins);
  }
  
  @Override
  protected void copyToContentValues(ContentValues result) {
    super.copyToContentValues(result);
    
    // cmsId is always put, even when null. The string fields below are left out of the values when
    // they are null or empty.
    result.put("cmsId", getCmsId());
    
    if (!TextUtils.isEmpty(getItemType())) {
      result.put("itemType", getItemType());
    }
    if (!TextUtils.isEmpty(getMobileScreen())) {
      result.put("mobileScreen", getMobileScreen());
    }
    if (!TextUtils.isEmpty(getReferrer())) {
      result.put("referrer", getReferrer());
    }
    if (!TextUtils.isEmpty(getTimestamp())) {
      result.put("timestamp", getTimestamp());
    }
  }

  
  public Integer getCmsId() {
    return cmsId;
  }

  public void setCmsId(Integer cmsId) {
    this.cmsId = cmsId;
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

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }
  
  public String getReferrer() {
    return referrer;
  }
  
  
  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
  
  public String getTimestamp() {
    return timestamp;
  }
  
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String getDBPath() {
    // The path and the table name are the same string.
    return "platformEventItemView";
  }
  
  @Override
  public String getTableName() {
    return "platformEventItemView";
  }
  
  /**
   * Rebuilds views through the Parcel constructor, which delegates to readFromParcel.
   */
  public static final Parcelable.Creator<PlatformEventItemView> CREATOR = 
      new Parcelable.Creator<PlatformEventItemView>() {
    public PlatformEventItemView createFromParcel(Parcel in) {
      return new PlatformEventItemView(in);
    }
    
    public PlatformEventItemView[] newArray(int size) {
      return new PlatformEventItemView[size];
    }
  };

}
