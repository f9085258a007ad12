/*
 * Checks a runtime permission and, when it is missing, requests it through the activity's result
 * registry instead of a launcher registered in advance.
 */
package utils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public static final String REQUIRED_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Calls back at once when the permission is held, else asks the system and calls back only
     * if it is granted.
     */
    public static void request(ComponentActivity activity, PermissionCallback callback, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        // A one-slot array lets the callback reach the launcher, which is only assigned after
        // register returns.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String> request = activity.getActivityResultRegistry().register(
                "permission_" + permission, new ActivityResultContracts.RequestPermission(), granted -> {
                    // The callback unregisters the launcher, removing it from the registry once
                    // the answer arrives.
                    launcher[0].unregister();
                    // A denial triggers no callback, so the caller hears nothing back.
                    if (granted) {
                        callback.onGranted();
                    }
                });
        launcher[0] = request;
        request.launch(permission);
    }
}
