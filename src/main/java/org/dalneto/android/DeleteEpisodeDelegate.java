/*
 * Confirms and then carries out the deletion of a saved episode's download.
 * showDeleteSavedContentDialog remembers the episode and shows a confirmation dialog with this
 * delegate as its host. A positive answer deletes the local files, marks the episode unsaved,
 * writes it back, logs it, shows a toast and reports to the callback, while a negative answer
 * changes nothing.
 */
package org.dalneto.android;

import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.models.Episode;
import org.dalneto.android.views.ConfirmationDialog;

/**
 * Unsaving a downloaded episode also deletes its download: asks first, then deletes,
 * unsaves and tells the callback.
 */
public class DeleteEpisodeDelegate implements ConfirmationDialog.DialogHost {

    public interface Callback {
        void onEpisodeDeleted(Episode episode);
    }

    private static final String DELETE_EPISODE_DIALOG_TAG = "deleteEpisodeDialog";

    private final AppCompatActivity activity;
    private final Callback callback;
    /**
     * Set by showDeleteSavedContentDialog and read by onPositiveAction, so the dialog must be
     * shown before any positive action arrives.
     */
    private Episode episode;

    public DeleteEpisodeDelegate(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void showDeleteSavedContentDialog(Episode episode) {
        this.episode = episode;
        ConfirmationDialog dialog = ConfirmationDialog.newSingleActionInstance(null,
                R.string.delete_saved_episode_dialog_title, R.string.delete_saved_episode_dialog_body);
        dialog.show(activity.getSupportFragmentManager(), DELETE_EPISODE_DIALOG_TAG);
        // Makes this delegate the receiver of the dialog's positive and negative actions.
        dialog.setHost(this);
    }

    @Override
    public void onPositiveAction(@Nullable ConfirmationDialog dialog, @Nullable String host) {
        // Files go first, then the saved flag, and update stores that flag before the callback
        // sees the episode.
        episode.deleteFromLocalStorage(activity);
        episode.setSaved(false, activity);
        episode.update(activity);
        AnalyticsManager.getLogger().logDeleteStory(episode);
        showToast(R.string.unsaved_episode_toast);
        callback.onEpisodeDeleted(episode);
    }

    @Override
    public void onNegativeAction(@Nullable ConfirmationDialog dialog, @Nullable String host) {
        // episode stays saved
    }

    public void showToast(@StringRes int stringResId) {
        Toast.makeText(activity, stringResId, Toast.LENGTH_SHORT).show();
    }
}
