/*
 * Stand-in for Firebase's messaging service (no Google server here): each MESSAGING_EVENT that
 * FirebaseInstanceIdReceiver queued and started it with, or handed it once bound, becomes a c_2 of
 * the intent's extras, passed to onMessageReceived on a worker thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import c.b.b.g.x;
import c.b.b.i.c_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        executor.execute(() -> {
            Intent event;
            while ((event = x.b().d.poll()) != null) {
                handle(event);
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(Looper.getMainLooper(), message -> {
            final Intent event = message.getData().getParcelable("intent");
            executor.execute(() -> handle(event));
            return true;
        })).getBinder();
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Firebase's service posts notification messages itself while the app is in the background,
     * but here every event goes to onMessageReceived.
     */
    public void handle(Intent event) {
        Bundle extras = event.getExtras();
        onMessageReceived(new c_2(extras != null ? extras : new Bundle()));
    }

    public void onMessageReceived(c_2 message) {
    }
}
