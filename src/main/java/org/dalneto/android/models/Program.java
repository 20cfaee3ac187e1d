/*
 * Models a radio program as a Gson-mapped object that is also parceled and stored as a database
 * row, with an optional AppTheme carried alongside. The slug held in programName serves as
 * identity: getId returns it, equals compares it, and loadDBKey finds the row through the name
 * column. The image URL and the producing organizations are kept as objects but flattened to
 * strings for parcels and columns: the image as its URL, and the organizations as a comma-joined
 * list that setOrganizations splits back. Update, batch-update and setId calls also reach the
 * theme, and read fills the theme from joined app_theme columns when they are present.
 */
package org.dalneto.android.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.database.DBObject;
import org.dalneto.android.database.DBUtils;
import org.dalneto.android.utils.StringUtils;
import org.dalneto.android.utils.WnycUtils;

/**
 * Ordering is by title through compareTo, while equality is by program name. Two programs with
 * equal titles therefore compare as 0 yet are not equal.
 */
public class Program extends DBObject  implements Comparable<Program> {
    public static final int SUBSCRIPTION_NOT_SUBSCRIBED = 0;
    private static final int SUBSCRIPTION_UNKNOWN = -1;

    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private ImageUrl imageUrl;
    @SerializedName("app_theme")
    private AppTheme appTheme;
    @SerializedName("description")
    private String description;
    /**
     * Gson parses this from JSON as a list of objects with a name. Outside Gson, the list is built
     * only by setOrganizations.
     */
    @SerializedName("producing_organizations")
    private List<ProducingOrganization> organizations;
    @SerializedName("slug")
    private String programName;
    @SerializedName("type")
    private String programType;
    @SerializedName("list_api_url")
    private String episodesUrl;
    @SerializedName("url")
    private String showUrl;
    @SerializedName("is_underground_show")
    private Boolean isUndergroundShow;

    public Program() {
        super();
    }

    protected Program(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Field order must match writeToParcel. The image and the organizations arrive as strings and
     * are rebuilt by their setters. writeToParcel writes getters that turn null into an empty
     * string, so a null title, image, description or type comes back as empty. A program with no
     * organizations comes back with one organization whose name is empty, because
     * setOrganizations("") creates one entry.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        title = source.readString();
        setImageUrl(source.readString());
        description = source.readString();
        setOrganizations(source.readString());
        appTheme = source.readParcelable(AppTheme.class.getClassLoader());
        programName = source.readString();
        programType = source.readString();
        episodesUrl = source.readString();
        showUrl = source.readString();
        isUndergroundShow = (Boolean) source.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getTitle());
        dest.writeString(getImageUrl());
        dest.writeString(getDescription());
        dest.writeString(getOrganizations());
        dest.writeParcelable(appTheme, flags);
        dest.writeString(getProgramName());
        dest.writeString(getType());
        dest.writeString(getEpisodesUrl());
        dest.writeString(getShowUrl());
        dest.writeValue(isUndergroundShow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTableName() {
        return "program";
    }

    @Override
    public String getDBPath() {
        return "programs";
    }

    @Override
    public <T extends DBObject> T newInstance() {
        return (T) new Program();
    }

    @Override
    public synchronized <T extends DBObject> T update(Context context) {
        T returnObject = super.update(context);

        if (appTheme != null) {
            appTheme.update(context);
        }
        return returnObject;
    }

    @Override
    public void addUpdateOperations(Context context, List<ContentProviderOperation> operationList) {
        super.addUpdateOperations(context, operationList);

        if (appTheme != null) {
            appTheme.addUpdateOperations(context, operationList);
        }
    }

    @Override
    public synchronized <T extends DBObject> T read(Cursor c, boolean localStateOnly, boolean useJoins) {
        if (!localStateOnly) {

            int colIdx = DBUtils.getColumnIdx(getTableName(), "title", c, useJoins);
            if(colIdx >= 0) {
                setTitle(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "image_url", c, useJoins);
            if(colIdx >= 0) {
                if(c.getString(colIdx) != null) {
                    setImageUrl(c.getString(colIdx));
                }
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "description", c, useJoins);
            if (colIdx >= 0) {
                setDescription(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "organizations", c, useJoins);
            if(colIdx >= 0) {
                setOrganizations(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "name", c, useJoins);
            if (colIdx >= 0) {
                setProgramName(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "type", c, useJoins);
            if (colIdx >= 0) {
                setType(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "episodes_url", c, useJoins);
            if(colIdx >= 0) {
                setEpisodesUrl(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx(getTableName(), "show_url", c, useJoins);
            if(colIdx >= 0) {
                setShowUrl(c.getString(colIdx));
            }

            colIdx = DBUtils.getColumnIdx("app_theme", "_id", c, true);
            if (colIdx >= 0) {
                appTheme = new AppTheme().read(c, false, true);
            }
        }

        return super.read(c, localStateOnly, useJoins);
    }

    @Override
    protected void copyToContentValues(ContentValues cv) {
        super.copyToContentValues(cv);

        if (!TextUtils.isEmpty(getTitle())) {
            cv.put("title", getTitle());
        }

        if (!TextUtils.isEmpty(getImageUrl())) {
            cv.put("image_url", getImageUrl());
        }

        if (!TextUtils.isEmpty(getDescription())) {
            cv.put("description", getDescription());
        }

        if (!TextUtils.isEmpty(getOrganizations())) {
            cv.put("organizations", getOrganizations());
        }

        if (!TextUtils.isEmpty(getProgramName())) {
            cv.put("name", getProgramName());
        }

        if (!TextUtils.isEmpty(getType())) {
            cv.put("type", getType());
        }

        if (!TextUtils.isEmpty(getEpisodesUrl())) {
            cv.put("episodes_url", getEpisodesUrl());
        }

        if (!TextUtils.isEmpty(getShowUrl())) {
            cv.put("show_url", getShowUrl());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by program name alone. This side's name must be non-null, or
        // getProgramName().equals throws a NullPointerException.
        return o != null && o instanceof Program && getProgramName().equals(((Program) o).getProgramName());
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        if (appTheme != null) {
            appTheme.setId(id);
        }
    }

    @Override
    public String getId() {
        // Callers see the slug as the identity, not the inherited id field.
        return getProgramName();
    }

    @Override
    protected long loadDBKey(Context context) {
        return loadDBKey(context, DBUtils.getSelection(getTableName(), new String[]{"name"}),
                new String[]{String.valueOf(id)});
    }

    public void loadDefaultAppTheme() {
        // Replaces any existing theme, including one read from the database.
        setAppTheme(AppTheme.newDefaultAppTheme());
    }

    /**
     * A null theme counts as incomplete.
     */
    public boolean isAppThemeComplete() {
        return appTheme != null && appTheme.isComplete();
    }

    public String getTitle() {
        return StringUtils.getEmptyStringForNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        // A missing wrapper and a null URL both yield an empty string.
        String imageUrlString = imageUrl != null ? imageUrl.getUrl() : "";
        return StringUtils.getEmptyStringForNull(imageUrlString);
    }

    public void setImageUrl(String imageUrl) {
        // Always installs a new wrapper, even for null. After this call imageUrl is non-null, and
        // getImageUrl judges emptiness by the URL inside it.
        ImageUrl imageUrlObj = new ImageUrl();
        imageUrlObj.setUrl(imageUrl);
        this.imageUrl = imageUrlObj;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    public String getType() {
        return StringUtils.getEmptyStringForNull(programType);
    }

    public void setType(String type) {
        programType = type;
    }

    @ColorInt
    public int getAirDateColor(Context context) {
        return ContextCompat.getColor(context, R.color.wnyc_red);
    }

    @ColorInt
    public int getProgramTextColor(Context context) {
        // Falls back to black when there is no theme or the theme's text color is empty. Otherwise
        // the theme's color string is converted by WnycUtils.getColorWithAlpha.
        int color = ContextCompat.getColor(context, R.color.black);
        if (getAppTheme() == null)
            return color;
        String programTextColor = getAppTheme().getTextColor();
        if (programTextColor.isEmpty() == false)
            color = WnycUtils.getColorWithAlpha(programTextColor);
        return color;
    }

    @Override
    public int compareTo(@NonNull Program program) {
        // Null titles sort as empty strings, so untitled programs come first. The comparison is
        // case-sensitive, as String.compareTo is.
        return getTitle().compareTo(program.getTitle());
    }

    public String getOrganizations() {
        // Joins names with a bare comma and no spaces, so organizations A and B give "A,B". An
        // empty or null list gives "".
        StringBuilder returnStr = new StringBuilder("");
        String separator = "";
        if (organizations != null && organizations.size() != 0) {
            for (ProducingOrganization organization : organizations) {
                returnStr.append(separator).append(organization.getName());
                separator = ",";
            }
        }
        return returnStr.toString();
    }

    public void setOrganizations(String organizations) {
        // Null leaves the current list untouched. Text is split on commas with surrounding
        // whitespace trimmed, so "A , B,C" becomes the three organizations A, B and C. Text with
        // no comma, including the empty string, becomes a single organization. A name that itself
        // contains a comma comes back as two names after a round trip through getOrganizations.
        if (organizations == null) return;

        List<ProducingOrganization> orgList = new ArrayList<>();
        if(organizations.contains(",")) {
            String organizationsArray[] = organizations.split("\\s*,\\s*");
            for (String org : Arrays.asList(organizationsArray)) {
                ProducingOrganization organization = new ProducingOrganization();
                organization.setName(org);
                orgList.add(organization);
            }

            this.organizations = orgList;
        } else {
            ProducingOrganization organization = new ProducingOrganization();
            organization.setName(organizations);
            orgList.add(organization);
            this.organizations = orgList;
        }
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getEpisodesUrl() {
        return episodesUrl;
    }

    public void setEpisodesUrl(String episodesUrl) {
        this.episodesUrl = episodesUrl;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public Boolean getUndergroundShow() {
        return isUndergroundShow;
    }

    public void setUndergroundShow(Boolean undergroundShow) {
        isUndergroundShow = undergroundShow;
    }

    public String getDescription() {
        if (description == null){
            return "";
        }
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    /**
     * Required by Android's Parcelable contract. Unparceling goes through the protected
     * constructor and therefore through readFromParcel.
     */
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    /**
     * Holds one producing organization's name. Outside Gson, these objects are made only to be
     * joined and split as text.
     */
    private class ProducingOrganization {

        @SerializedName("name")
        private String name;


        public ProducingOrganization() {

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
