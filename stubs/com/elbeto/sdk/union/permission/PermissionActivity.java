/* Stand-in for the union SDK host (com.elbeto.sdk.union): its permission page; this stand-in shows no
 * request dialog and reports the real grant state of the permissions asked for. */
package com.elbeto.sdk.union.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionActivity {

    /** The boolean is taken as the caller passes it; this stand-in does not use it. */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, boolean flag,
                                                  OnPermissionListener listener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionGranted();
    }
}
