/*
 * Restores default system bar colours on the activity's window: a fixed status bar colour and a
 * black navigation bar, each applied only when its text argument is non-empty. The text is never
 * used as a colour.
 */
package app.download;

import android.app.Activity;
import android.graphics.Color;

public class DefaultBarColorTask implements Runnable {
    public final String statusBarText;
    public final Activity activity;
    public final String navBarText;

    public DefaultBarColorTask(String statusBarText, Activity activity, String navBarText) {
        this.statusBarText = statusBarText;
        this.activity = activity;
        this.navBarText = navBarText;
    }

    public void run() {
        if (!statusBarText.isEmpty()) {
            this.activity.getWindow().setStatusBarColor(Color.parseColor("#D7842D"));
        }
        if (!navBarText.isEmpty()) {
            this.activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }
}
