package org.dalneto.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.dalneto.android.R;

public final class PermissionUtils {

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Request the write external storage permission if it has not been granted yet.
     *
     * @param caller       activity requesting the permission
     * @param requestCode  callback function requestCode
     */
    public static void askInitialPermissions(final Activity caller, int requestCode) {
        // Only WRITE_EXTERNAL_STORAGE is considered. Nothing is requested when it is already
        // granted.
        String writePermissionToAsk = !hasPermission(caller, Manifest.permission.WRITE_EXTERNAL_STORAGE) ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
        String[] permissionsToAsk = writePermissionToAsk != null ? new String[]{writePermissionToAsk} : null;
        if (permissionsToAsk != null)
            askPermission(caller, permissionsToAsk, requestCode);
    }

    /**
     * launch a permission dialog for resolution of permissions
     *
     * @param activity       activity that receives the permission result
     * @param permissions    array of permissions to resolve
     * @param requestCode    callback function requestCode
     */
    public static void askPermission(final Activity activity, String [] permissions, int requestCode) {
        // The request goes out first, and the rationale toast is shown alongside the dialog.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);

        // Explain why the permission is needed if the system suggests a rationale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission is checked for a rationale. The array must not be empty.
            if (permissions[0] != null) {
                if (activity.shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(activity, R.string.permission_explanation, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * given a permission string check if has given permission
     *
     * @param context     application or activity context
     * @param permission  Permission string, typically defined in {@link Manifest}
     * @return true if the permission is granted
     */
    public static boolean hasPermission(final Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
