/*
 * Stand-in for Firebase's bound delivery (shrinker name c.b.b.g.j0), for broadcasts that may not
 * start a service from the background: a() binds to the app's service for the action, if not bound
 * yet, and hands it each queued intent, finishing each broadcast once handed.
 */
package c.b.b.g;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

public class j0 implements ServiceConnection {
    public final Context context;
    public final String action;
    public final Handler c_4 = new Handler(Looper.getMainLooper());
    public final Queue<f0> d = new ArrayDeque<>();
    public Messenger service;
    public boolean binding;

    public j0(Context context, String action) {
        this.context = context.getApplicationContext();
        this.action = action;
    }

    public synchronized void a() {
        while (!d.isEmpty()) {
            if (service == null) {
                if (!binding) {
                    Intent intent = new Intent(action).setPackage(context.getPackageName());
                    binding = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    if (!binding) {
                        Log.e("FirebaseInstanceId", "Could not bind to the service for " + action);
                        finishAll();
                    }
                }
                return;
            }
            f0 next = d.poll();
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putParcelable("intent", next.intent);
            message.setData(data);
            try {
                service.send(message);
            } catch (RemoteException e) {
                Log.e("FirebaseInstanceId", "Could not hand the intent to the service", e);
            }
            // Each broadcast is finished as soon as its message is sent, even if sending failed,
            // unlike Firebase, which finishes it only when the service has finished handling the
            // intent.
            next.finish();
        }
    }

    public synchronized void finishAll() {
        while (!d.isEmpty()) {
            d.poll().finish();
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        binding = false;
        if (binder == null) {
            Log.e("FirebaseInstanceId", "Null binder for " + action);
            finishAll();
            return;
        }
        service = new Messenger(binder);
        a();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
