package org.dalneto.android.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dalneto.android.models.EpisodeAttributes;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String getEmptyStringForNull(String s) {
        return s == null ? "" : s;
    }

    /** Cuts a string to at most maxLength characters. */
    public static String abbreviateString(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength);
    }

    /** Joins items with {@link EpisodeAttributes#SEPARATOR}, as they are stored in one column. */
    public static String packItemsAsOneString(List<String> items) {
        return TextUtils.join(EpisodeAttributes.SEPARATOR, items);
    }

    /** Splits what {@link #packItemsAsOneString(List)} joined. */
    public static List<String> unpackItemsAsArray(String packed) {
        if (isEmpty(packed)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(packed.split(EpisodeAttributes.SEPARATOR)));
    }

    /** Appends the params to the url's query string; a packed list of urls gets them at its end. */
    public static String appendParametersToUrlAsString(String url, ArrayMap<String, String> params) {
        if (isEmpty(url)) {
            return url;
        }
        StringBuilder result = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            result.append(separator).append(Uri.encode(param.getKey())).append('=')
                    .append(Uri.encode(getEmptyStringForNull(param.getValue())));
            separator = '&';
        }
        return result.toString();
    }
}
