/*
 * Runs once per process start. It records the version code and launch time in default shared
 * preferences and sets CLEAR_WEBVIEW_CACHE to true when the stored code is not 49 or at least 24
 * hours have passed since the last recorded start; nothing here ever sets it back to false. It
 * then creates the TalkStarter that BriteraWebViewActivity stops in onPause, and on Android 8.0
 * and later it registers three notification channels.
 */
package com.britera.android.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.talk.TalkStarter;

public class BriteraApplication extends Application {

    public SharedPreferences preferences;
    public TalkStarter appServices;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor preferencesEditor = preferences.edit();

        // The default of 0 never equals 49, so the first start after install always sets the flag.
        final int lastAppVersionCode = preferences.getInt("LAST_APP_VERSION_CODE", 0);
        if (49 != lastAppVersionCode) {
            preferencesEditor.putBoolean("CLEAR_WEBVIEW_CACHE", true);
        }
        preferencesEditor.putInt("LAST_APP_VERSION_CODE", 49);

        long currentTime = System.currentTimeMillis();

        final long lastAppTime = preferences.getLong("LAST_APP_TIME", 0);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int. With the default lastAppTime
        // of 0, the first start always sets the flag.
        if (currentTime >= lastAppTime + /* 24 hours */ 24 * 60 * 60 * 1000) {
            preferencesEditor.putBoolean("CLEAR_WEBVIEW_CACHE", true);
        }
        preferencesEditor.putLong("LAST_APP_TIME", currentTime);

        // apply writes all of the puts above as one batch, in the background.
        preferencesEditor.apply();

        appServices = new TalkStarter();

        // NotificationChannel exists only from API 26 (Android O), so older devices skip channel
        // setup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null) {
                NotificationChannel defaultChannel;
                NotificationChannel alertChannel;
                NotificationChannel infoChannel;

                defaultChannel  = new NotificationChannel("defaultChannel",
                        "Notifications par default",
                        NotificationManager.IMPORTANCE_DEFAULT);

                alertChannel = new NotificationChannel("alert",
                        "Notifications d'alerte",
                        NotificationManager.IMPORTANCE_HIGH);

                infoChannel = new NotificationChannel("information",
                        "Notifications d'information",
                        NotificationManager.IMPORTANCE_DEFAULT);

                // Creating a channel whose ID already exists keeps the user's settings for it, so
                // repeating these calls on every start does not reset them.
                mNotificationManager.createNotificationChannel(defaultChannel);
                mNotificationManager.createNotificationChannel(alertChannel);
                mNotificationManager.createNotificationChannel(infoChannel);
            }
        }
    }
}
