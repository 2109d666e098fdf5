/*
 * Stand-in for Firebase's notification-parameter helper (shrinker name c.b.b.i.e).
 */
package c.b.b.i;

import android.os.Bundle;

public class e {
    public static final String NOTIFICATION_PREFIX = "gcm.n.";

    /**
     * Whether the bundle carries a notification part.
     */
    public static boolean h(Bundle bundle) {
        // Any gcm.n. key counts here, whereas Firebase checks only that gcm.n.e is "1".
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return true;
            }
        }
        return false;
    }
}
