/*
 * Configures a web view, attaches the JavaScript bridge and both clients, then starts loading the
 * given URL. The constructor runs in a fixed order: settings, a one-time cache clear tracked by a
 * preference flag, the bridge, ProgressChromeClient and AppWebViewClient, and loadUrl last so the
 * first load already passes through them. The public webView and internalNavigation fields are
 * shared with those clients.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.BaseWebActivity;
import app.bridge.WebBridge;

import com.britera.android.core.BriteraApplication;

public class WebViewController  {

    public WebView webView;

    /**
     * A Boolean that starts true; AppWebViewClient sets it true again before each in-view load.
     */
    public Boolean internalNavigation;

    public Activity activity;

    @SuppressLint("AddJavascriptInterface")
    public WebViewController(BaseWebActivity activity, WebView webView, String url) {
        this.webView = webView;
        this.internalNavigation = true;
        this.activity = (Activity) activity;

        WebSettings webSettings = webView.getSettings();

        // enable javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);

        // a file page may read neither other files nor other origins
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // autoplay media and fit the page to the screen
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // enable built-in zoom without on-screen controls
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        BriteraApplication app = (BriteraApplication)this.activity.getApplication();
        SharedPreferences preferences = app.preferences;

        // clear the cache only once
        if (preferences.getBoolean("CLEAR_WEBVIEW_CACHE", true)) {
            this.activity.runOnUiThread(new ClearCacheTask(this));
            preferences.edit().putBoolean("CLEAR_WEBVIEW_CACHE", false).apply();
        }

        // Pages in this view can call WebBridge methods under a fixed JavaScript name.
        webView.addJavascriptInterface(new WebBridge(this.activity, this), "britera");

        // render progress bar
        webView.setWebChromeClient(new ProgressChromeClient(activity));

        // prevent load web page in a new browser
        webView.setWebViewClient(new AppWebViewClient(activity, this));

        webView.loadUrl(url);
    }
}
