// Stand-in for com.utility.RuntimePermissions from the vendor's private utility library (no public artifact).
// This is a stand-in written for this build.
package com.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class RuntimePermissions {

    /**
     * Whether the app may draw over other apps. Before API 23 the permission is granted at
     * install time, so the answer is true there.
     */
    public static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            return false;
        }
        return Settings.canDrawOverlays(context);
    }
}
