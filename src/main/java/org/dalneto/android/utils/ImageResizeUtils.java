/*
 * Rewrites image URLs to request the fixed 180/180/c/90 size, logging each result.
 */
package org.dalneto.android.utils;

import timber.log.Timber;

public class ImageResizeUtils {

    public static final String REGEX_PATTERN = "(?:(\\d+/\\d+)/)(?:(c|l|h)/)?(?:([1-9][0-9]|100))";
    public static final String IMAGE_SIZE = "180/180/c/90";

    public static String resizedImageUrl(String url){
        StringBuilder sb = new StringBuilder();
        // Every "raw" substring is swapped for the size; otherwise the regex replaces size
        // segments, e.g. "640/480/h/75" becomes "180/180/c/90".
        if(url.contains("raw")){
            sb.append(url.replace("raw", IMAGE_SIZE));
        }else {
            sb.append(url.replaceAll(REGEX_PATTERN, IMAGE_SIZE));
        }
        Timber.d("resized image url " + sb.toString());
        return sb.toString();
    }
}
