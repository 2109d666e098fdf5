/*
 * Follows the launch path once without asserting anything: it resolves the package's launcher
 * intent, lets the splash pick the next screen, builds that screen from the intent the splash
 * started, and prints its class and, for the web app, the address it loaded.
 */
package com.britera.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app under Robolectric as the launcher icon does and prints where it lands.
 * Not a test (its name does not end in Test): mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest's MAIN/LAUNCHER entry as Robolectric's
        // package manager reads it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Resolved by reflection because the splash may start either the chooser or the web app,
        // depending on the saved country.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity landed = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("On screen: " + landed.getClass().getSimpleName());
        if (landed instanceof BriteraWebViewActivity) {
            System.out.println("Web app URL: " + shadowOf(((BriteraWebViewActivity) landed).webViewController.webView).getLastLoadedUrl());
        }
    }
}
