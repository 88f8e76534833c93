package com.zenlato.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every permission is already granted. Otherwise asks for the missing ones with the
     * request code (the answer arrives in the activity's onRequestPermissionsResult) and returns
     * false.
     */
    public static boolean validate(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }
}
