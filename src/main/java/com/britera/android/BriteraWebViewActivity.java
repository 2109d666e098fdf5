/*
 * Hosts the app's web content in a WebView run by a WebViewController, which onCreate builds with
 * a start URL. That URL comes from a string resource picked by the saved country preference,
 * unless the launching intent carries a BriteraWebViewActivity.EXTRA_URL extra, which takes its
 * place. The lifecycle callbacks pause and resume the WebView timers, and onResume reloads the
 * page every time the activity returns. Every other callback dereferences webViewController, so
 * onCreate must run first.
 */
package com.britera.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import app.AppHelpers;
import app.BaseWebActivity;
import app.download.PercentWidthView;
import app.webview.WebViewController;

import com.google.firebase.iid.FirebaseInstanceId;
import com.britera.android.core.BriteraApplication;

public class BriteraWebViewActivity extends Activity implements BaseWebActivity {

    public WebViewController webViewController;

    public View versionNameView;
    public PercentWidthView progressHelper;

    @Override
    public void onBackPressed() {
        // back navigation goes to the page's JS handler unless the activity should finish
        if (!webViewController.internalNavigation) {
            // The null callback means the script's return value is discarded, and the activity
            // stays open for the page to decide.
            webViewController.webView.evaluateJavascript("onBackPressed();", null);
        } else {
            super.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BriteraApplication) getApplicationContext()).appServices.stopTalk();
        // WebView.pauseTimers applies to all WebViews in the process, so resumeTimers in onResume
        // must balance it.
        webViewController.webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseInstanceId.a().b();
        webViewController.webView.resumeTimers();
        webViewController.webView.reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        versionNameView = findViewById(R.id.versionName);

        // The progress view spans from 0 up to the display's full pixel width.
        progressHelper = new PercentWidthView(findViewById(R.id.progressBar),
                0, getWindowManager().getDefaultDisplay().getWidth());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int urlRes = AppHelpers.savedCountryUrlRes(preferences);
        String url = getResources().getString(urlRes);

        Bundle extras = getIntent().getExtras();
        // An EXTRA_URL extra, as SchemeActivity sends for links on the app's own domains, replaces
        // the country start page.
        if (extras != null && extras.containsKey("BriteraWebViewActivity.EXTRA_URL")) {
            url = extras.getString("BriteraWebViewActivity.EXTRA_URL");
        }

        webViewController = new WebViewController(this, (WebView) findViewById(R.id.webView), url);
    }
}
