/*
 * Receives messaging and instance-ID broadcasts and passes them on to the app's own service.
 * onReceive unwraps any Intent nested in "wrapped_intent". e normalizes the extras, maps the
 * action to one of two service actions, and either starts the service directly or hands the intent
 * to f. f keeps the broadcast alive with goAsync and queues the intent with its PendingResult on
 * one of two static j0 objects, one per service action. Numeric result codes record which step
 * failed.
 */
package com.google.firebase.iid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import app.AppHelpers;

import b.k.a.a_2;

import c.b.b.g.f0;
import c.b.b.g.j0;
import c.b.b.g.x;

import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

public final class FirebaseInstanceIdReceiver extends a_2 {

    @GuardedBy("FirebaseInstanceIdReceiver.class")
    public static j0 c_4;

    @GuardedBy("FirebaseInstanceIdReceiver.class")
    public static j0 d;

    public static int f(BroadcastReceiver broadcastReceiver, Context context, String action, Intent intent) {
        j0 connection;
        if (broadcastReceiver.isOrderedBroadcast()) {
            broadcastReceiver.setResultCode(Activity.RESULT_OK);
        }
        // The class lock makes the lazy creation happen once per field. Messaging events share d,
        // and every other action shares c_4; each is built with the action of its first caller.
        synchronized (FirebaseInstanceIdReceiver.class) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(action)) {
                if (d == null) {
                    d = new j0(context, action);
                }
                connection = d;
            } else {
                if (c_4 == null) {
                    c_4 = new j0(context, action);
                }
                connection = c_4;
            }
        }
        // goAsync lets the broadcast outlive onReceive, and its PendingResult is stored with the
        // queued entry. The add and a() run under the j0 object's own lock, separate from the
        // class lock above.
        PendingResult pendingResult = broadcastReceiver.goAsync();
        synchronized (connection) {
            connection.d.add(new f0(intent, pendingResult, connection.c_4));
            connection.a();
        }
        return Activity.RESULT_OK;
    }

    public final void e(Context context, Intent intent, String action) {
        // Clearing the component and pinning the package limits the reused intent to this app's
        // own components.
        intent.setComponent(null);
        intent.setPackage(context.getPackageName());
        // When "gcm.rawData64" is present, its Base64 text is replaced by the decoded bytes under
        // "rawData".
        String rawData = intent.getStringExtra("gcm.rawData64");
        if (rawData != null) {
            intent.putExtra("rawData", Base64.decode(rawData, Base64.DEFAULT));
            intent.removeExtra("gcm.rawData64");
        }
        // A "from" of "google.com/iid" or an instance-ID action selects the instance-ID service
        // action, and a c2dm RECEIVE or messaging action selects the messaging one. Anything else
        // yields null, so the intent is dropped with RESULT_OK.
        String serviceAction = "google.com/iid".equals(intent.getStringExtra("from")) || "com.google.firebase.INSTANCE_ID_EVENT".equals(action)
                ? "com.google.firebase.INSTANCE_ID_EVENT"
                : "com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.firebase.MESSAGING_EVENT".equals(action)
                ? "com.google.firebase.MESSAGING_EVENT" : null;
        int resultCode = Activity.RESULT_OK;
        if (serviceAction != null) {
            // The direct start is skipped only when AppHelpers.isAtLeastO() holds, the app targets
            // O or later, and the broadcast lacks FLAG_RECEIVER_FOREGROUND; f then queues the
            // intent instead.
            boolean needsQueue = AppHelpers.isAtLeastO() && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
            boolean isForeground = (intent.getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0;
            if (!needsQueue || isForeground) {
                x starter = x.b();
                Queue<Intent> queue;
                switch (serviceAction) {
                    case "com.google.firebase.INSTANCE_ID_EVENT":
                        queue = starter.c;
                        break;
                    case "com.google.firebase.MESSAGING_EVENT":
                        queue = starter.d;
                        break;
                    default:
                        queue = null;
                        resultCode = 500;
                        break;
                }
                if (queue != null) {
                    queue.offer(intent);
                    Intent serviceIntent = new Intent(serviceAction);
                    serviceIntent.setPackage(context.getPackageName());
                    String className;
                    // starter.a caches one class name per service action and is locked on the map
                    // itself. A miss resolves the service through PackageManager, and the result
                    // is cached only when it belongs to this package.
                    synchronized (starter.a) {
                        className = starter.a.get(serviceIntent.getAction());
                    }
                    if (className == null) {
                        ResolveInfo resolveInfo = context.getPackageManager().resolveService(serviceIntent, 0);
                        ServiceInfo serviceInfo;
                        String error = null;
                        if (resolveInfo != null && (serviceInfo = resolveInfo.serviceInfo) != null) {
                            if (context.getPackageName().equals(serviceInfo.packageName) && serviceInfo.name != null) {
                                className = serviceInfo.name;
                                // A relative name is completed with the package: ".Svc" in package
                                // "com.example.app" becomes "com.example.app.Svc".
                                if (className.startsWith(".")) {
                                    className = context.getPackageName() + className;
                                }
                                synchronized (starter.a) {
                                    starter.a.put(serviceIntent.getAction(), className);
                                }
                            } else {
                                error = "Error resolving target intent service, skipping classname enforcement. Resolved service was: "
                                        + serviceInfo.packageName + "/" + serviceInfo.name;
                            }
                        } else {
                            error = "Failed to resolve target intent service, skipping classname enforcement";
                        }
                        // When resolution fails or points to another package, only an error is
                        // logged, and the intent stays limited by package alone.
                        if (error != null) {
                            Log.e("FirebaseInstanceId", error);
                        }
                    }
                    // only pin the intent to a service class once one is known
                    if (className != null) {
                        serviceIntent.setClassName(context.getPackageName(), className);
                    }
                    try {
                        // starter.b is filled once from the WAKE_LOCK permission check and chooses
                        // between a_2.d and a plain startService.
                        if (starter.b == null) {
                            starter.b = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED;
                        }
                        ComponentName component;
                        if (starter.b) {
                            component = a_2.d(context, serviceIntent);
                        } else {
                            component = context.startService(serviceIntent);
                        }
                        // The codes are 404 when no service matched, 401 on SecurityException and
                        // 402 on IllegalStateException.
                        if (component == null) {
                            Log.e("FirebaseInstanceId", "Error while delivering the message: ServiceIntent not found.");
                            resultCode = 404;
                        }
                    } catch (SecurityException securityException) {
                        Log.e("FirebaseInstanceId", "Error while delivering the message to the serviceIntent", securityException);
                        resultCode = 401;
                    } catch (IllegalStateException illegalStateException) {
                        Log.e("FirebaseInstanceId", "Failed to start service while in background: " + illegalStateException);
                        resultCode = 402;
                    }
                }
                // On O or later a 402 is retried through f and reported as 403; before O the 402
                // stands.
                if (AppHelpers.isAtLeastO() && resultCode == 402) {
                    f(this, context, serviceAction, intent);
                    resultCode = 403;
                }
            } else {
                f(this, context, serviceAction, intent);
            }
        }
        // Only ordered broadcasts carry a result code back to the sender.
        if (isOrderedBroadcast()) {
            setResultCode(resultCode);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent does nothing. When "wrapped_intent" holds an Intent, that inner intent is
        // processed, but with the outer intent's action.
        if (intent != null) {
            Intent wrappedIntent;
            Parcelable parcelableExtra = intent.getParcelableExtra("wrapped_intent");
            if (parcelableExtra instanceof Intent) {
                wrappedIntent = (Intent) parcelableExtra;
            } else {
                wrappedIntent = null;
            }
            if (wrappedIntent != null) {
                e(context, wrappedIntent, intent.getAction());
            } else {
                e(context, intent, intent.getAction());
            }
        }
    }
}
