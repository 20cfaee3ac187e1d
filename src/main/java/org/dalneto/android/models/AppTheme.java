/*
 * Holds one set of color values for theming app screens, each a six-digit hex string, and carries
 * it through three formats: JSON through Gson field names, Android Parcels, and database rows
 * through the DBObject base class. newDefaultAppTheme fills every field from the DEFAULT
 * constants, isComplete checks that no field is null or empty, and the setters accept any string
 * without checking it. Parcel writing and reading go field by field in one fixed order, after the
 * base class's own data. Cursor reads and ContentValues writes use column names spelled
 * differently from the JSON keys, so when a color is added each of the three mappings has to be
 * edited separately.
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

public class AppTheme extends DBObject {

    /**
     * Each default is six hex digits (red, green, blue) with no leading '#' and no alpha pair. A
     * value such as "128CF4" appears in three constants, so changing one constant does not change
     * the others.
     */
    public static final String DEFAULT_TEXT_COLOR = "333333", // dark gray
                               DEFAULT_BACKGROUND_COLOR = "FFFFFF", // white
                               DEFAULT_BACKGROUND_IMAGE_OVERLAY_COLOR = "3D3638", // dark gray
                               DEFAULT_PROGRESS_SLIDER_MIN_TRACK_COLOR = "128CF4", // blue
                               DEFAULT_PROGRESS_SLIDER_BUFFER_TRACK_COLOR = "888888", // light gray
                               DEFAULT_PROGRESS_SLIDER_MAX_TRACK_COLOR = "000000", // black
                               DEFAULT_PLEDGE_BUTTON_BACKGROUND_COLOR = "128CF4", // blue
                               DEFAULT_PLEDGE_BUTTON_TEXT_COLOR = "FFFFFF", // white
                               DEFAULT_DIAMOND_BUTTON_BACKGROUND_COLOR = "231F20", // dark gray
                               DEFAULT_DIAMOND_BUTTON_CONTENT_COLOR = "FFFFFF", // white
                               DEFAULT_PLAYBACK_CONTROL_BACKGROUND_COLOR = "FFFFFF", // white
                               DEFAULT_PLAYBACK_CONTROL_BUTTON_COLOR = "128CF4", // blue
                               DEFAULT_BUFFER_VIEW_COLOR = "A3A3A3", // a light gray
                               DEFAULT_TINT_COLOR = "DE1E3D"; // red

    /**
     * A plain fraction, not a color string: 0.2 of full opacity. It pairs by name with the overlay
     * color field but is not stored in it.
     */
    public final static float BACKGROUND_IMAGE_OVERLAY_OPACITY = .2f;

    /**
     * JSON keys are mostly snake_case, but the diamond button and buffer view fields use camelCase
     * keys, and tintColor is read from "theme_color". A payload must use these exact keys, or the
     * field stays null.
     */
    @SerializedName("text_color")               private String textColor;
    @SerializedName("background_color")         private String backgroundColor;
    @SerializedName("background_image_overlay_color")  private String backgroundImageOverlayColor;
    /**
     * The JSON key says "minimum" but the database column in read and copyToContentValues says
     * "min". The same holds for "maximum" and "max" two lines below.
     */
    @SerializedName("progress_slider_minimum_track_color") private String progressSliderMinimumTrackColor;
    @SerializedName("progress_slider_buffer_track_color")  private String progressSliderBufferTrackColor;
    @SerializedName("progress_slider_maximum_track_color") private String progressSliderMaximumTrackColor;
    @SerializedName("pledge_button_background_color") private String pledgeButtonBackgroundColor;
    @SerializedName("pledge_button_text_color")       private String pledgeButtonTextColor;
    /**
     * This key is camelCase, unlike the snake_case column "diamond_button_background_color" used
     * by the cursor and ContentValues code.
     */
    @SerializedName("diamondButtonBackgroundColor") private String diamondButtonBackgroundColor;
    @SerializedName("diamondButtonContentColor")    private String diamondButtonContentColor;
    @SerializedName("playback_control_background_color") private String playbackControlBackgroundColor;
    @SerializedName("playback_control_button_color")     private String playbackControlButtonColor;
    /**
     * This key is camelCase, while the database column is "buffer_view_color".
     */
    @SerializedName("bufferViewColor")                   private String bufferViewColor;
    /**
     * Stored in the database under "tint_color", not under this JSON key.
     */
    @SerializedName("theme_color")              private String tintColor;

    /**
     * Each of the fourteen fields gets its matching default, so the result passes isComplete. A
     * fresh object from the no-argument constructor instead has every color null.
     */
    public static AppTheme newDefaultAppTheme() {
        AppTheme newAppTheme = new AppTheme();
        newAppTheme.setTextColor(DEFAULT_TEXT_COLOR);
        newAppTheme.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        newAppTheme.setBackgroundImageOverlayColor(DEFAULT_BACKGROUND_IMAGE_OVERLAY_COLOR);
        newAppTheme.setProgressSliderMinimumTrackColor(DEFAULT_PROGRESS_SLIDER_MIN_TRACK_COLOR);
        newAppTheme.setProgressSliderBufferTrackColor(DEFAULT_PROGRESS_SLIDER_BUFFER_TRACK_COLOR);
        newAppTheme.setProgressSliderMaximumTrackColor(DEFAULT_PROGRESS_SLIDER_MAX_TRACK_COLOR);
        newAppTheme.setPledgeButtonBackgroundColor(DEFAULT_PLEDGE_BUTTON_BACKGROUND_COLOR);
        newAppTheme.setPledgeButtonTextColor(DEFAULT_PLEDGE_BUTTON_TEXT_COLOR);
        newAppTheme.setDiamondButtonBackgroundColor(DEFAULT_DIAMOND_BUTTON_BACKGROUND_COLOR);
        newAppTheme.setDiamondButtonContentColor(DEFAULT_DIAMOND_BUTTON_CONTENT_COLOR);
        newAppTheme.setPlaybackControlBackgroundColor(DEFAULT_PLAYBACK_CONTROL_BACKGROUND_COLOR);
        newAppTheme.setPlaybackControlButtonColor(DEFAULT_PLAYBACK_CONTROL_BUTTON_COLOR);
        newAppTheme.setBufferViewColor(DEFAULT_BUFFER_VIEW_COLOR);
        newAppTheme.setTintColor(DEFAULT_TINT_COLOR);
        return newAppTheme;
    }
    public AppTheme() {
        super();
    }

    /**
     * Calls super() rather than a Parcel constructor of the base class, then lets readFromParcel
     * restore both the base class state and the colors, so the read order is defined in one
     * method.
     */
    protected AppTheme(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Base class data comes first because writeToParcel writes it first. Parcel reads are
        // positional, so the fourteen reads below must stay in exactly the order of the writes,
        // and a new field must be added at the same position in both methods.
        super.readFromParcel(in);
        this.textColor = in.readString();
        this.backgroundColor = in.readString();
        this.backgroundImageOverlayColor = in.readString();
        this.progressSliderMinimumTrackColor = in.readString();
        this.progressSliderBufferTrackColor = in.readString();
        this.progressSliderMaximumTrackColor = in.readString();
        this.pledgeButtonBackgroundColor = in.readString();
        this.pledgeButtonTextColor = in.readString();
        this.diamondButtonBackgroundColor = in.readString();
        this.diamondButtonContentColor = in.readString();
        this.playbackControlBackgroundColor = in.readString();
        this.playbackControlButtonColor = in.readString();
        this.bufferViewColor = in.readString();
        this.tintColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors readFromParcel: base data first, then the colors in the same sequence.
        // writeString accepts null, so a partly filled theme still round-trips with its nulls
        // intact.
        super.writeToParcel(dest, flags);
        dest.writeString(textColor);
        dest.writeString(backgroundColor);
        dest.writeString(backgroundImageOverlayColor);
        dest.writeString(progressSliderMinimumTrackColor);
        dest.writeString(progressSliderBufferTrackColor);
        dest.writeString(progressSliderMaximumTrackColor);
        dest.writeString(pledgeButtonBackgroundColor);
        dest.writeString(pledgeButtonTextColor);
        dest.writeString(diamondButtonBackgroundColor);
        dest.writeString(diamondButtonContentColor);
        dest.writeString(playbackControlBackgroundColor);
        dest.writeString(playbackControlButtonColor);
        dest.writeString(bufferViewColor);
        dest.writeString(tintColor);
    }

    /**
     * Required by the Parcelable contract. The framework calls createFromParcel, which goes
     * through the protected constructor, and calls newArray to build typed arrays.
     */
    public static final Parcelable.Creator<AppTheme> CREATOR = new Parcelable.Creator<AppTheme>() {

        @Override
        public AppTheme createFromParcel(Parcel source) {
            return new AppTheme(source);
        }

        @Override
        public AppTheme[] newArray(int size) {
            return new AppTheme[size];
        }
    };

    /**
     * Gives the base class a blank AppTheme to fill, for example from a cursor. The cast is
     * unchecked, so the caller's T must be AppTheme or one of its supertypes.
     */
    @Override
    public <T extends DBObject> T newInstance() {
        return (T) new AppTheme();
    }

    @Override
    public String getDBPath() {
        return "app_themes";
    }

    /**
     * Also passed to DBUtils.getColumnIdx in read as the table name used to locate each column.
     */
    @Override
    public String getTableName() {
        return "app_theme";
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written to the Parcel.
        return 0;
    }

    @Override
    public synchronized <T extends DBObject> T read(Cursor cursor, boolean localStateOnly, boolean useJoins) {
        // With localStateOnly set, every color column is skipped and the fields keep their current
        // values; only the base class read at the end runs.
        if (!localStateOnly) {
            int columnIdx = DBUtils.getColumnIdx(getTableName(), "text_color", cursor, useJoins);
            // A negative index means the column is not in the cursor. The field is then left as it
            // was rather than cleared, so a cursor with only some columns updates only those
            // fields.
            if (columnIdx >= 0) {
                setTextColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "background_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setBackgroundColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "background_image_overlay_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setBackgroundImageOverlayColor(cursor.getString(columnIdx));
            }
            // The column is "progress_slider_min_track_color", not the JSON key spelling.
            columnIdx = DBUtils.getColumnIdx(getTableName(), "progress_slider_min_track_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setProgressSliderMinimumTrackColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "progress_slider_buffer_track_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setProgressSliderBufferTrackColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "progress_slider_max_track_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setProgressSliderMaximumTrackColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "pledge_button_background_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setPledgeButtonBackgroundColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "pledge_button_text_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setPledgeButtonTextColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "diamond_button_background_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setDiamondButtonBackgroundColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "diamond_button_content_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setDiamondButtonContentColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "playback_control_background_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setPlaybackControlBackgroundColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "playback_control_button_color", cursor, useJoins);
            if (columnIdx >= 0) {
                setPlaybackControlButtonColor(cursor.getString(columnIdx));
            }
            // Column names here must match those in copyToContentValues exactly, or a saved value
            // will never be read back.
            columnIdx = DBUtils.getColumnIdx(getTableName(), "buffer_view_color" , cursor, useJoins);
            if (columnIdx >= 0) {
                setBufferViewColor(cursor.getString(columnIdx));
            }
            columnIdx = DBUtils.getColumnIdx(getTableName(), "tint_color" , cursor, useJoins);
            if (columnIdx >= 0) {
                setTintColor(cursor.getString(columnIdx));
            }
        }
        // The base class reads its own columns last, and its return value is passed back
        // unchanged, so this override adds fields without changing what the caller receives.
        return super.read(cursor, localStateOnly, useJoins);
    }

    @Override
    protected void copyToContentValues(ContentValues values) {
        // Base columns are put first, and the theme columns follow under their own keys.
        super.copyToContentValues(values);
        // A null or empty color is left out of the values entirely, so an empty string is never
        // written to its column. For example, a theme with only textColor set adds just one theme
        // key besides the base ones.
        if (!TextUtils.isEmpty(getTextColor())) {
            values.put("text_color", getTextColor());
        }
        if (!TextUtils.isEmpty(getBackgroundColor())) {
            values.put("background_color", getBackgroundColor());
        }
        if (!TextUtils.isEmpty(getBackgroundImageOverlayColor())) {
            values.put("background_image_overlay_color", getBackgroundImageOverlayColor());
        }
        if (!TextUtils.isEmpty(getProgressSliderMinimumTrackColor())) {
            values.put("progress_slider_min_track_color", getProgressSliderMinimumTrackColor());
        }
        if (!TextUtils.isEmpty(getProgressSliderBufferTrackColor())) {
            values.put("progress_slider_buffer_track_color", getProgressSliderBufferTrackColor());
        }
        if (!TextUtils.isEmpty(getProgressSliderMaximumTrackColor())) {
            values.put("progress_slider_max_track_color", getProgressSliderMaximumTrackColor());
        }
        if (!TextUtils.isEmpty(getPledgeButtonBackgroundColor())) {
            values.put("pledge_button_background_color", getPledgeButtonBackgroundColor());
        }
        if (!TextUtils.isEmpty(getPledgeButtonTextColor())) {
            values.put("pledge_button_text_color", getPledgeButtonTextColor());
        }
        if (!TextUtils.isEmpty(getDiamondButtonBackgroundColor())) {
            values.put("diamond_button_background_color", getDiamondButtonBackgroundColor());
        }
        if (!TextUtils.isEmpty(getDiamondButtonContentColor())) {
            values.put("diamond_button_content_color", getDiamondButtonContentColor());
        }
        if (!TextUtils.isEmpty(getPlaybackControlBackgroundColor())) {
            values.put("playback_control_background_color", getPlaybackControlBackgroundColor());
        }
        if (!TextUtils.isEmpty(getPlaybackControlButtonColor())) {
            values.put("playback_control_button_color", getPlaybackControlButtonColor());
        }
        if (!TextUtils.isEmpty(getBufferViewColor())) {
            values.put("buffer_view_color", getBufferViewColor());
        }
        // The column "tint_color" here pairs with the same name in read.
        if (!TextUtils.isEmpty(getTintColor())) {
            values.put("tint_color", getTintColor());
        }

    }

    /**
     * True only when all fourteen colors are non-null and non-empty; TextUtils.isEmpty treats both
     * null and "" as empty. It checks only that each value is present and does not parse the hex
     * text. A theme built by newDefaultAppTheme returns true, while one parsed from JSON that
     * lacks any key returns false.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(textColor) &&
               !TextUtils.isEmpty(backgroundColor) &&
               !TextUtils.isEmpty(backgroundImageOverlayColor) &&
               !TextUtils.isEmpty(progressSliderMinimumTrackColor) &&
               !TextUtils.isEmpty(progressSliderBufferTrackColor) &&
               !TextUtils.isEmpty(progressSliderMaximumTrackColor) &&
               !TextUtils.isEmpty(pledgeButtonBackgroundColor) &&
               !TextUtils.isEmpty(pledgeButtonTextColor) &&
               !TextUtils.isEmpty(diamondButtonBackgroundColor) &&
               !TextUtils.isEmpty(diamondButtonContentColor) &&
               !TextUtils.isEmpty(playbackControlBackgroundColor) &&
               !TextUtils.isEmpty(playbackControlButtonColor) &&
               !TextUtils.isEmpty(bufferViewColor) &&
               !TextUtils.isEmpty(tintColor);

    }
    public String getTextColor() {
        return textColor;
    }

    /**
     * Setters store the value as given, without checking its format. Passing null or "" makes
     * isComplete return false and drops that column from copyToContentValues.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImageOverlayColor() {
        return backgroundImageOverlayColor;
    }

    public void setBackgroundImageOverlayColor(String backgroundImageOverlayColor) {
        this.backgroundImageOverlayColor = backgroundImageOverlayColor;
    }

    public String getProgressSliderMinimumTrackColor() {
        return progressSliderMinimumTrackColor;
    }

    public void setProgressSliderMinimumTrackColor(String progressSliderMinimumTrackColor) {
        this.progressSliderMinimumTrackColor = progressSliderMinimumTrackColor;
    }

    public String getProgressSliderBufferTrackColor() {
        return progressSliderBufferTrackColor;
    }

    public void setProgressSliderBufferTrackColor(String progressSliderBufferTrackColor) {
        this.progressSliderBufferTrackColor = progressSliderBufferTrackColor;
    }

    public String getProgressSliderMaximumTrackColor() {
        return progressSliderMaximumTrackColor;
    }

    public void setProgressSliderMaximumTrackColor(String progressSliderMaximumTrackColor) {
        this.progressSliderMaximumTrackColor = progressSliderMaximumTrackColor;
    }

    public String getPledgeButtonBackgroundColor() {
        return pledgeButtonBackgroundColor;
    }

    public void setPledgeButtonBackgroundColor(String pledgeButtonBackgroundColor) {
        this.pledgeButtonBackgroundColor = pledgeButtonBackgroundColor;
    }

    public String getPledgeButtonTextColor() {
        return pledgeButtonTextColor;
    }

    public void setPledgeButtonTextColor(String pledgeButtonTextColor) {
        this.pledgeButtonTextColor = pledgeButtonTextColor;
    }

    public String getDiamondButtonBackgroundColor() {
        return diamondButtonBackgroundColor;
    }

    public void setDiamondButtonBackgroundColor(String diamondButtonBackgroundColor) {
        this.diamondButtonBackgroundColor = diamondButtonBackgroundColor;
    }

    public String getDiamondButtonContentColor() {
        return diamondButtonContentColor;
    }

    public void setDiamondButtonContentColor(String diamondButtonContentColor) {
        this.diamondButtonContentColor = diamondButtonContentColor;
    }

    public String getPlaybackControlBackgroundColor() {
        return playbackControlBackgroundColor;
    }

    public void setPlaybackControlBackgroundColor(String playbackControlBackgroundColor) {
        this.playbackControlBackgroundColor = playbackControlBackgroundColor;
    }

    public String getPlaybackControlButtonColor() {
        return playbackControlButtonColor;
    }

    public void setPlaybackControlButtonColor(String playbackControlButtonColor) {
        this.playbackControlButtonColor = playbackControlButtonColor;
    }

    public String getBufferViewColor() {
        return bufferViewColor;
    }

    /**
     * Read from JSON as "bufferViewColor" and stored in the column "buffer_view_color".
     */
    public void setBufferViewColor(String bufferViewColor) {
        this.bufferViewColor = bufferViewColor;
    }

    public String getTintColor() {
        return tintColor;
    }

    /**
     * Read from JSON as "theme_color" and stored in the column "tint_color"; the default comes
     * from DEFAULT_TINT_COLOR.
     */
    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }
}
