// Stand-in for com.nabinbhandari.android:permissions (not served here): Permissions.check through the Android permission API.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    private static final int REQUEST_CODE = 6739;

    /**
     * Calls onGranted when the permission is already held. Otherwise the permission is requested
     * (when the context is an Activity) and onDenied is called at once, because the request's
     * result does not reach this class; the user repeats the action once the permission is given.
     * The rationale is not shown (every caller passes null).
     */
    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
        }
        ArrayList<String> denied = new ArrayList<>();
        denied.add(permission);
        handler.onDenied(context, denied);
    }
}
