package app.download;

import android.app.Activity;

import com.britera.android.BriteraWebViewActivity;

/**
 * The activity must be a BriteraWebViewActivity when the text is non-empty, or run() throws
 * ClassCastException.
 */
public class WebViewBackgroundTask implements Runnable {
    public final String contentText;
    public final Activity activity;
    public final int backgroundColor;

    public void run() {
        if (!this.contentText.isEmpty()) {
            ((BriteraWebViewActivity) this.activity).webViewController.webView.setBackgroundColor(this.backgroundColor);
        }
    }

    public WebViewBackgroundTask(String contentText, Activity activity, int backgroundColor) {
        this.contentText = contentText;
        this.activity = activity;
        this.backgroundColor = backgroundColor;
    }
}
