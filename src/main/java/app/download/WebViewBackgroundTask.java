package app.download;

import android.app.Activity;

import com.britera.android.BriteraWebViewActivity;

/**
 * The activity must be a BriteraWebViewActivity when the colour name is non-empty, or run() throws
 * ClassCastException.
 */
public class WebViewBackgroundTask implements Runnable {
    public final String colorName;
    public final Activity activity;
    public final int backgroundColor;

    public void run() {
        if (!this.colorName.isEmpty()) {
            ((BriteraWebViewActivity) this.activity).webViewController.webView.setBackgroundColor(this.backgroundColor);
        }
    }

    public WebViewBackgroundTask(String colorName, Activity activity, int backgroundColor) {
        this.colorName = colorName;
        this.activity = activity;
        this.backgroundColor = backgroundColor;
    }
}
