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
        if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
            String actionText = String.valueOf(action);
            if (actionText.length() != 0) {
                "Binding to service: ".concat(actionText);
            } else {
                new String("Binding to service: ");
            }
        }
        if (broadcastReceiver.isOrderedBroadcast()) {
            broadcastReceiver.setResultCode(Activity.RESULT_OK);
        }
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
        PendingResult pendingResult = broadcastReceiver.goAsync();
        synchronized (connection) {
            connection.d.add(new f0(intent, pendingResult, connection.c_4));
            connection.a();
        }
        return Activity.RESULT_OK;
    }

    public final void e(Context context, Intent intent, String action) {
        intent.setComponent(null);
        intent.setPackage(context.getPackageName());
        String rawData = intent.getStringExtra("gcm.rawData64");
        if (rawData != null) {
            intent.putExtra("rawData", Base64.decode(rawData, Base64.DEFAULT));
            intent.removeExtra("gcm.rawData64");
        }
        String serviceAction = !"google.com/iid".equals(intent.getStringExtra("from")) ? !"com.google.firebase.INSTANCE_ID_EVENT".equals(action) ? (!"com.google.android.c2dm.intent.RECEIVE".equals(action) && !"com.google.firebase.MESSAGING_EVENT".equals(action)) ? null : "com.google.firebase.MESSAGING_EVENT" : "com.google.firebase.INSTANCE_ID_EVENT" : "com.google.firebase.INSTANCE_ID_EVENT";
        int resultCode = Activity.RESULT_OK;
        if (serviceAction != null) {
            boolean needsQueue = AppHelpers.isAtLeastO() && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
            boolean isForeground = (intent.getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0;
            if (!needsQueue || isForeground) {
                x starter = x.b();
                if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                    String prefix = "Starting service: ";
                    String actionText = String.valueOf(serviceAction);
                    if (actionText.length() != 0) {
                        prefix.concat(actionText);
                    } else {
                        new String(prefix);
                    }
                }
                int actionIndex = -1;
                switch (serviceAction.hashCode()) {
                    case -842411455:
                        if (serviceAction.equals("com.google.firebase.INSTANCE_ID_EVENT")) {
                            actionIndex = 0;
                        }
                        break;
                    case 41532704:
                        if (serviceAction.equals("com.google.firebase.MESSAGING_EVENT")) {
                            actionIndex = 1;
                        }
                        break;
                }
                Queue<Intent> queue;
                switch (actionIndex) {
                    case 0:
                        queue = starter.c;
                        break;
                    case 1:
                        queue = starter.d;
                        break;
                    default:
                        String prefix = "Unknown service action: ";
                        String actionText = String.valueOf(serviceAction);
                        if (actionText.length() != 0) {
                            prefix.concat(actionText);
                        } else {
                            new String(prefix);
                        }
                        queue = null;
                        resultCode = 500;
                        break;
                }
                if (queue != null) {
                    queue.offer(intent);
                    Intent serviceIntent = new Intent(serviceAction);
                    serviceIntent.setPackage(context.getPackageName());
                    String className;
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
                                if (className.startsWith(".")) {
                                    String packagePrefix = String.valueOf(context.getPackageName());
                                    if (className.length() != 0) {
                                        className = packagePrefix.concat(className);
                                    } else {
                                        className = new String(packagePrefix);
                                    }
                                }
                                synchronized (starter.a) {
                                    starter.a.put(serviceIntent.getAction(), className);
                                }
                            } else {
                                String packageName = serviceInfo.packageName;
                                String name = serviceInfo.name;
                                error = new StringBuilder(((String.valueOf(packageName).length() + 94) + String.valueOf(name).length()))
                                        .append("Error resolving target intent service, skipping classname enforcement. Resolved service was: ")
                                        .append(packageName)
                                        .append("/")
                                        .append(name)
                                        .toString();
                            }
                        } else {
                            error = "Failed to resolve target intent service, skipping classname enforcement";
                        }
                        if (error != null) {
                            Log.e("FirebaseInstanceId", error);
                        }
                    }
                    // only pin the intent to a service class once one is known
                    if (className != null) {
                        if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                            String prefix = "Restricting intent to a specific service: ";
                            String classNameText = String.valueOf(className);
                            if (classNameText.length() != 0) {
                                prefix.concat(classNameText);
                            } else {
                                new String(prefix);
                            }
                        }
                        serviceIntent.setClassName(context.getPackageName(), className);
                    }
                    try {
                        if (starter.b == null) {
                            starter.b = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED;
                        }
                        ComponentName component;
                        if (starter.b) {
                            component = a_2.d(context, serviceIntent);
                        } else {
                            component = context.startService(serviceIntent);
                        }
                        if (component == null) {
                            Log.e("FirebaseInstanceId", "Error while delivering the message: ServiceIntent not found.");
                            resultCode = 404;
                        }
                    } catch (SecurityException securityException) {
                        Log.e("FirebaseInstanceId", "Error while delivering the message to the serviceIntent", securityException);
                        resultCode = 401;
                    } catch (IllegalStateException illegalStateException) {
                        String exceptionText = String.valueOf(illegalStateException);
                        StringBuilder stringBuilder = new StringBuilder((exceptionText.length() + 45));
                        stringBuilder.append("Failed to start service while in background: ");
                        stringBuilder.append(exceptionText);
                        Log.e("FirebaseInstanceId", stringBuilder.toString());
                        resultCode = 402;
                    }
                }
                if (AppHelpers.isAtLeastO() && resultCode == 402) {
                    f(this, context, serviceAction, intent);
                    resultCode = 403;
                }
            } else {
                f(this, context, serviceAction, intent);
            }
        }
        if (isOrderedBroadcast()) {
            setResultCode(resultCode);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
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
