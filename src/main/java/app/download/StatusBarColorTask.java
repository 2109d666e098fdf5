/*
 * Applies the given status and navigation bar colours to the activity's window, each only when its
 * matching name is non-empty. The names gate the change and are never parsed.
 */
package app.download;

import android.app.Activity;

public class StatusBarColorTask implements Runnable {
    public final String statusBarColorName;
    public final Activity activity;
    public final int statusBarColor;
    public final String navBarColorName;
    public final int navBarColor;

    public StatusBarColorTask(String statusBarColorName, Activity activity, int statusBarColor, String navBarColorName, int navBarColor) {
        this.statusBarColorName = statusBarColorName;
        this.activity = activity;
        this.statusBarColor = statusBarColor;
        this.navBarColorName = navBarColorName;
        this.navBarColor = navBarColor;
    }

    public void run() {
        // An empty name keeps that bar's current colour; a null name throws NullPointerException.
        if (!statusBarColorName.isEmpty()) {
            this.activity.getWindow().setStatusBarColor(this.statusBarColor);
        }
        if (!navBarColorName.isEmpty()) {
            this.activity.getWindow().setNavigationBarColor(this.navBarColor);
        }
    }
}
