package net.caldetra.mea.util;

import android.Manifest;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks for fragments. Each request method returns true when every permission
 * is already granted; otherwise it asks for the missing ones through Fragment.requestPermissions,
 * so the answer arrives in that fragment's onRequestPermissionsResult.
 */
public class PermissionHelper {

    private static final String TAG = PermissionHelper.class.getSimpleName();

    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_STORAGE_AND_CAMERA = 102;
    public static final int REQUEST_LOCATION = 103;

    public boolean requestCameraPermission(Fragment fragment) {
        return request(fragment, REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    public boolean requestExternalStorageAndCamera(Fragment fragment) {
        return request(fragment, REQUEST_STORAGE_AND_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean requestLocationPermission(Fragment fragment) {
        return request(fragment, REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean request(Fragment fragment, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!Utils.isPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        Log.d(TAG, "requesting " + missing);
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }
}
