package org.dalneto.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dalneto.android.models.Program;

/**
 * Facilitates instantiating, storing, and retrieving app data
 * to SharedPreferences.
 */
public class WnycSharedPreferences {

    private static final String RECENT_LISTENED_PROGRAMS = "recentListenedProgramsSharedPrefs";
    private static final String AUTO_DOWNLOAD = "autoDownloadSharedPrefs";
    private static final String CUMULATIVE_LISTENING = "cumulativeListeningSharedPrefs";
    private static final String NOTIFICATION_ENABLED = "notificationEnabled";
    private static final String LAST_EPISODE_UPDATE_TIME = "lastEpisodeUpdateTime";
    private static final String BROWSER_ID = "browserId";
    private static final String GDPR_ALERT_DISPLAYED_ONCE = "gdprAlertDisplayedOnce";
    private static final String CURRENT_SCREEN = "currentScreen";

    private static WnycSharedPreferences instance = null;
    private final SharedPreferences sharedPreferences;

    public static WnycSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new WnycSharedPreferences(context);
        }
        return instance;
    }

    WnycSharedPreferences(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void addRecentListenedPrograms(Program program) {
        List<Program> programs = getRecentListenedPrograms();

        // Drop any stored program with the same title so the new one moves to the front.
        if (programs == null) {
            programs = new ArrayList<>();
        } else {
            for (Iterator<Program> iterator = programs.iterator(); iterator.hasNext();) {
                Program existingProgram = iterator.next();
                if (existingProgram.getTitle().equals(program.getTitle())) {
                    // Remove the existing program
                    iterator.remove();
                }
            }
        }
        programs.add(0, program);
        saveRecentListenedPrograms(programs);
    }


    public void saveRecentListenedPrograms(List<Program> programList) {
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(programList);

        sharedPrefEditor.putString(RECENT_LISTENED_PROGRAMS, json);
        sharedPrefEditor.apply();
    }

    public ArrayList<Program> getRecentListenedPrograms() {
        ArrayList<Program> programs = null;
        if (sharedPreferences.contains(RECENT_LISTENED_PROGRAMS)) {
            String json = sharedPreferences.getString(RECENT_LISTENED_PROGRAMS, null);
            Gson gson = new Gson();
            Program[] programItems = gson.fromJson(json, Program[].class);

            programs = new ArrayList<>(Arrays.asList(programItems));

        }
        return programs;
    }

    public void updateAutoDownloadStatus(boolean autoDownloadEnabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTO_DOWNLOAD, autoDownloadEnabled);
        editor.apply();
    }

    public boolean getAutoDownloadStatus() {
        return sharedPreferences.getBoolean(AUTO_DOWNLOAD, false);
    }

    public void updateCumulativeListening(long listeningDurationMs) {
        Long currentCumulativeListening = getCumulativeListening();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(CUMULATIVE_LISTENING, currentCumulativeListening + listeningDurationMs);
        editor.apply();
    }

    public long getCumulativeListening() {
        return sharedPreferences.getLong(CUMULATIVE_LISTENING, 0);
    }

    public boolean isEpisodeNotificationEnabled() {
        return sharedPreferences.getBoolean(NOTIFICATION_ENABLED, false);
    }

    public void setEpisodeNotificationEnabled() {
        sharedPreferences.edit().putBoolean(NOTIFICATION_ENABLED, true).apply();
    }

    public void setLastEpisodeUpdateTime(long timeSinceEpoch) {
        sharedPreferences.edit().putLong(LAST_EPISODE_UPDATE_TIME, timeSinceEpoch).apply();
    }

    public long getLastEpisodeUpdateTime() {
        return sharedPreferences.getLong(LAST_EPISODE_UPDATE_TIME, 0);
    }

    public String getBrowserId() {
        return sharedPreferences.getString(BROWSER_ID, null);
    }

    public void setBrowserId(String newBrowserId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BROWSER_ID, newBrowserId);
        editor.apply();
    }

    public boolean getGDPRAlertDisplayedOnce() {
        return sharedPreferences.getBoolean(GDPR_ALERT_DISPLAYED_ONCE, false);
    }

    public void setGDPRAlertDisplayedOnce() {
        sharedPreferences.edit().putBoolean(GDPR_ALERT_DISPLAYED_ONCE, true).apply();
    }

    public String getCurrentScreen() {
        return sharedPreferences.getString(CURRENT_SCREEN, null);
    }

    public void setCurrentScreen(String screenTitle) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CURRENT_SCREEN, screenTitle);
        editor.apply();
    }
}
