/*
 * Stand-in for Firebase's token-refresh service: e() runs for each INSTANCE_ID_EVENT that
 * FirebaseInstanceIdReceiver queued and started it with, or handed it once bound.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import c.b.b.g.x;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        while (x.b().c.poll() != null) {
            e();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(Looper.getMainLooper(), message -> {
            e();
            return true;
        })).getBinder();
    }

    public void e() {
    }
}
