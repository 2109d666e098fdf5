/*
 * Sets the decor view's system UI flags from two booleans. Immersive mode is always set;
 * fullscreen layout and a hidden status bar are added when the status bar is not shown, and hidden
 * navigation when the nav bar is not shown.
 */
package app.download;

import android.app.Activity;
import android.view.View;

public class ImmersiveModeTask implements Runnable {
    public final boolean showStatusBar;
    public final Activity activity;
    public final boolean showNavBar;

    public ImmersiveModeTask(boolean showStatusBar, Activity activity, boolean showNavBar) {
        this.showStatusBar = showStatusBar;
        this.activity = activity;
        this.showNavBar = showNavBar;
    }

    public void run() {
        int visibility = showStatusBar ? View.SYSTEM_UI_FLAG_IMMERSIVE
                : View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (!showNavBar) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // With both bars hidden (false, false), low-profile and layout-hide-navigation are added
        // as well.
        if (!showStatusBar && !showNavBar) {
            visibility = visibility | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        this.activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }
}
