/*
 * Stand-in for Firebase's queued broadcast (shrinker name c.b.b.g.f0): the intent to hand to the
 * bound service and the broadcast to finish once it is handed, or after nine seconds, within the
 * ten that a broadcast may last.
 */
package c.b.b.g;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;

public class f0 {
    public final Intent intent;
    public final BroadcastReceiver.PendingResult pendingResult;
    public boolean finished;

    public f0(Intent intent, BroadcastReceiver.PendingResult pendingResult, Handler handler) {
        this.intent = intent;
        this.pendingResult = pendingResult;
        handler.postDelayed(this::finish, 9000);
    }

    public synchronized void finish() {
        if (!finished) {
            finished = true;
            pendingResult.finish();
        }
    }
}
