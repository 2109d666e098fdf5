/*
 * Stand-in for Firebase's RemoteMessage (shrinker name c.b.b.i.c_2): b the message's bundle, c_4 its
 * data and d its notification part, both filled in by the caller.
 */
package c.b.b.i;

import android.os.Bundle;

import java.util.Map;

public class c_2 {
    public final Bundle b;
    public Map<String, String> c_4;
    public a_2 d;

    public c_2(Bundle bundle) {
        b = bundle;
    }

    /**
     * The notification part: a the title, b the body, read from the bundle's keys under the
     * prefix (gcm.n. when null).
     */
    public static class a_2 {
        public final String a;
        public final String b;

        public a_2(Bundle bundle, String prefix) {
            String keys = prefix != null ? prefix : e.NOTIFICATION_PREFIX;
            a = bundle.getString(keys + "title");
            b = bundle.getString(keys + "body");
        }
    }
}
