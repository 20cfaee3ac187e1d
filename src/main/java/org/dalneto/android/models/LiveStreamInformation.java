/*
 * Holds a live stream's name, slug and current show, filled from JSON keys through Gson and passed
 * between Android components as a Parcelable. The nested CurrentShow carries the show's
 * description, titles and start and end strings in the same way. Each class's private Parcel
 * constructor reads its fields in exactly the order its writeToParcel writes them, and CREATOR is
 * what Android uses to rebuild instances from a Parcel.
 */
package org.dalneto.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveStreamInformation implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("current_show")
    private CurrentShow currentShow;

    @SerializedName("slug")
    private String slug;

    public String getName() {
        return name;
    }

    public CurrentShow getCurrentShow() {
        return currentShow;
    }

    public String getSlug() {
        return slug;
    }

    public static final Creator<LiveStreamInformation> CREATOR = new Creator<LiveStreamInformation>() {
        @Override
        public LiveStreamInformation createFromParcel(Parcel source) {
            return new LiveStreamInformation(source);
        }

        @Override
        public LiveStreamInformation[] newArray(int size) {
            return new LiveStreamInformation[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order of name, currentShow, slug, since reordering either
     * side misaligns every later field; CurrentShow's class loader lets the Parcel find its
     * CREATOR.
     */
    private LiveStreamInformation(Parcel source) {
        name = source.readString();
        currentShow = source.readParcelable(CurrentShow.class.getClassLoader());
        slug = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // A null currentShow is written as a null marker, so readParcelable gives back null rather
        // than failing.
        dest.writeParcelable(currentShow, flags);
        dest.writeString(slug);
    }

    public static class CurrentShow implements Parcelable {
        @SerializedName("description")
        String description;

        @SerializedName("show_title")
        String showTitle;

        @SerializedName("title")
        String title;

        @SerializedName("start")
        String start;

        @SerializedName("end")
        String end;

        public String getDescription() {
            return description;
        }

        public String getShowTitle() {
            return showTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public static final Creator<CurrentShow> CREATOR = new Creator<CurrentShow>() {
            @Override
            public CurrentShow createFromParcel(Parcel source) {
                return new CurrentShow(source);
            }

            @Override
            public CurrentShow[] newArray(int size) {
                return new CurrentShow[size];
            }
        };

        /**
         * Reads the five strings in the same order writeToParcel writes them; a field Gson left
         * null comes back null, because writeString and readString keep nulls.
         */
        private CurrentShow(Parcel source) {
            description = source.readString();
            showTitle = source.readString();
            title = source.readString();
            start = source.readString();
            end = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(description);
            dest.writeString(showTitle);
            dest.writeString(title);
            dest.writeString(start);
            dest.writeString(end);
        }
    }
}
