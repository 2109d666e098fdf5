package app.download;

import android.app.Activity;

public class ImmersiveModeTask implements Runnable {
    public final boolean showStatusBar;
    public final Activity activity;
    public final boolean showNavBar;

    public ImmersiveModeTask(boolean showStatusBar, Activity activity, boolean showNavBar) {
        this.showStatusBar = showStatusBar;
        this.activity = activity;
        this.showNavBar = showNavBar;
    }

    /**
     * Flags only accumulate: with both bars hidden the value is 2048|256|1024|4|2|1|512 = 3847,
     * and with both shown it is 2048.
     */
    public void run() {
        int visibility = showStatusBar ? 2048 : 2048 | 256 | 1024 | 4;
        if (!showNavBar) {
            visibility |= 2;
        }
        if (!showStatusBar && !showNavBar) {
            visibility = visibility | 1 | 512;
        }
        this.activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }
}
