/*
 * Models a live radio stream that Gson fills from JSON fields and that is passed between Android
 * components as a Parcelable. Static helpers match streams by numeric id or by slug, so a held
 * current stream can be swapped for the matching object in a freshly fetched list. Current-show
 * details live in a separately attached LiveStreamInformation, which the show comparison and the
 * analytics label both read. The parcel constructor and writeToParcel must keep the same field
 * order, which differs from declaration order.
 */
package org.dalneto.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveStream implements Parcelable {

  private static final String FALSE = "false";

  public static boolean isSameLiveStream(LiveStream liveStream, LiveStream otherLiveStream) {
    // Returns false when either side is null, even if both are.
    return liveStream != null && otherLiveStream != null
        && liveStream.getId() == otherLiveStream.getId();
  }

  /**
   * Returns the first list entry whose slug equals the current stream's slug. Returns null if the
   * current stream is null or nothing matches. liveStreams must be non-null whenever
   * currentLiveStream is non-null.
   */
  public static LiveStream updateCurrentLiveStream(List<LiveStream> liveStreams, LiveStream currentLiveStream) {
    LiveStream newCurrentLiveStream = null;
    if (currentLiveStream != null) {
      for (LiveStream liveStream : liveStreams) {
        if (currentLiveStream.getSlug().equals(liveStream.getSlug())) {
          newCurrentLiveStream = liveStream;
          break;
        }
      }
    }
    return newCurrentLiveStream;
  }

  @SerializedName("premium")
  private String premium;
  @SerializedName("image_logo")
  private String imageLogo;
  @SerializedName("id")
  private int id;
  @SerializedName("name")
  private String name;

  @SerializedName("whats_on")
  private String whatsOn;
  @SerializedName("short_description")
  private String shortDescription;
  @SerializedName("slug")
  private String slug;
  @SerializedName("urls")
  private URLs urls;

  @SerializedName("schedule_url")
  private String scheduleUrl;

  @SerializedName("site_id")
  private int siteId;

  /**
   * isOnSite compares siteId against this value.
   */
  private static final int ON_SITE = 1;

  private LiveStreamInformation liveStreamInformation;

  public String getPremium() {
    return premium;
  }

  public String getImageLogo() {
    return imageLogo;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getStreamURL() {
    // Needs urls to be non-null and returns the mobile address, not mobileAac.
    return urls.getMobile();
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public String getSlug() {
    return slug;
  }

  public String getScheduleUrl() {
    return scheduleUrl;
  }

  public LiveStreamInformation getLiveStreamInformation() {
    return liveStreamInformation;
  }

  public boolean isOnSite() {
    return siteId == ON_SITE;
  }

  public void setLiveStreamInformation(LiveStreamInformation liveStreamInformation) {
    this.liveStreamInformation = liveStreamInformation;
  }

  /**
   * This overloads rather than overrides Object.equals, so collections and equals(Object) callers
   * still use identity. It compares the current show's end and description, so both streams need
   * information with a current show whose end and description are non-null.
   */
  public boolean equals(LiveStream other) {
    LiveStreamInformation.CurrentShow otherCurrentShow = other.getLiveStreamInformation().getCurrentShow();
    LiveStreamInformation.CurrentShow thisCurrentShow = this.getLiveStreamInformation().getCurrentShow();
    return thisCurrentShow.getEnd().equals(otherCurrentShow.getEnd()) &&
        thisCurrentShow.getDescription().equals(otherCurrentShow.getDescription());
  }

  public boolean isNotStreaming() {
    // Only the exact string "false" counts as not streaming, and whatsOn must be non-null.
    return whatsOn.equals(FALSE);
  }

  public static final Creator<LiveStream> CREATOR = new Creator<LiveStream>() {
    @Override
    public LiveStream createFromParcel(Parcel source) {
      return new LiveStream(source);
    }

    @Override
    public LiveStream[] newArray(int size) {
      return new LiveStream[size];
    }
  };

  private LiveStream(Parcel source) {
    premium = source.readString();
    imageLogo = source.readString();
    id = source.readInt();
    name = source.readString();
    shortDescription = source.readString();
    whatsOn = source.readString();
    slug = source.readString();
    scheduleUrl = source.readString();
    siteId = source.readInt();
    // Read order: premium, imageLogo, id, name, shortDescription, whatsOn, slug, scheduleUrl,
    // siteId, information, urls. It must match writeToParcel exactly.
    liveStreamInformation = source.readParcelable(LiveStreamInformation.class.getClassLoader());
    urls = source.readParcelable(URLs.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
   }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(premium);
    dest.writeString(imageLogo);
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeString(shortDescription);
    dest.writeString(whatsOn);
    dest.writeString(slug);
    dest.writeString(scheduleUrl);
    dest.writeInt(siteId);
    dest.writeParcelable(liveStreamInformation, flags);
    dest.writeParcelable(urls, flags);
  }

  /**
   * Holds the two stream addresses from the JSON urls object, parcelled in the order mobile then
   * mobileAac.
   */
  private static class URLs implements Parcelable {
    public static final Creator<URLs> CREATOR = new Creator<URLs>() {
      @Override
      public URLs createFromParcel(Parcel source) {
        return new URLs(source);
      }
      @Override
      public URLs[] newArray(int size) {
        return new URLs[size];
      }
    };

    @SerializedName("mobile")
    private String mobile;
    @SerializedName("mobile_aac")
    private String mobileAac;

    private URLs(Parcel source) {
      mobile = source.readString();
      mobileAac = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(mobile);
      dest.writeString(mobileAac);
    }

    String getMobile() {
      return mobile;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    String getMobileAac() {
      return mobileAac;
    }
  }

  public String getAnalyticsDescription() {
    // Yields "name | title". Any exception, such as having no information or current show
    // attached, falls back to the name alone.
    try {
      return this.getName() + " | " + this.getLiveStreamInformation().getCurrentShow().getTitle();
    } catch (Exception e) {
      return this.getName();
    }
  }
}
