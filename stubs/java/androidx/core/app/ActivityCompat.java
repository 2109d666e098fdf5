/*
 * Stand-in for androidx.core's ActivityCompat: only the members the app calls, handing on to the
 * framework's Activity.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Calls the framework directly, without ActivityCompat's fallback for API levels below 23.
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
