/*
 * Stand-in for Firebase's service starter (shrinker name c.b.b.g.x): a the service class names by
 * action, b whether WAKE_LOCK is granted, c and d the INSTANCE_ID_EVENT and MESSAGING_EVENT intents
 * waiting for their service.
 */
package c.b.b.g;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class x {
    private static final x INSTANCE = new x();

    public final Map<String, String> a = new HashMap<>();
    public Boolean b;
    public final Queue<Intent> c = new ConcurrentLinkedQueue<>();
    public final Queue<Intent> d = new ConcurrentLinkedQueue<>();

    public static x b() {
        return INSTANCE;
    }
}
