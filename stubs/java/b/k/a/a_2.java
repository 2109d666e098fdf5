/*
 * Stand-in for the support library's WakefulBroadcastReceiver (shrinker name b.k.a.a_2): d() starts
 * a service while holding a wake lock, which times out after a minute.
 */
package b.k.a;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class a_2 extends BroadcastReceiver {

    public static ComponentName d(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Keeps no reference and adds no wake-lock id to the intent, unlike
        // WakefulBroadcastReceiver, so nothing can release it early; it lapses on timeout.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + intent.getAction());
        wakeLock.acquire(60 * 1000);
        ComponentName component = context.startService(intent);
        if (component == null) {
            wakeLock.release();
        }
        return component;
    }
}
