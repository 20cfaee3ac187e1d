package org.dalneto.android.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;

public class IOUtils {
    public static final String REGEX_INVALID_FILE_NAME_CHARS = "[^\\w\\.]";

    /**
     * Get an audio file for an episode. If the string passed to be used as the filename is null or made only of
     * invalid characters, return null.
     *
     * @param context an app or activity context
     * @param fileName the name to be used as part of the file
     * @return file described by the name passed, within the context application's downloads directory
     */
    public static File getEpisodeAudioFile(final Context context, String fileName) {
        String prepped = cleanFileName(fileName);
        File episodeAudioFile = null;
        if (!TextUtils.isEmpty(prepped))
        {
            episodeAudioFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), prepped);
        }
        return episodeAudioFile;
    }

    /**
     * Remove any invalid filename characters from the string passed.
     * @param fileName name to clean, may be null
     * @return the cleaned name, or null if the name passed was null
     */
    public static String cleanFileName(@Nullable final String fileName) {
        return fileName != null ? fileName.replaceAll(REGEX_INVALID_FILE_NAME_CHARS, "") : null;
    }

}
