package com.telnolia.videoligg.cache;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.all.video.downloader.free.download.R;

public final class PermissionUtils {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionUtils() {
    }

    /**
     * True when storage may be used now; otherwise the user is asked, with request 6666, and the
     * activity hears the answer in onRequestPermissionsResult.
     */
    public static boolean checkStoragePermission(Activity activity) {
        // As soon as one permission is missing both are requested together, and the rest are not
        // checked.
        for (String permission : STORAGE) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // A false return means the answer is still pending; the caller carries on from
                // onRequestPermissionsResult with code 6666.
                activity.requestPermissions(STORAGE, 6666);
                return false;
            }
        }
        return true;
    }

    public static void showPermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.video_permission_denied, Toast.LENGTH_LONG).show();
    }
}
