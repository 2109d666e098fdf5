/*
 * Receives deep-link intents and relays them to BriteraWebViewActivity. It finishes right after
 * each one, so it never stays on screen. onCreate handles the launching intent and onNewIntent
 * handles later ones, both through handleIntent.
 */
package com.britera.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.webview.AppWebViewClient;

import java.util.Locale;

/**
 * Starts BriteraWebViewActivity with a BriteraWebViewActivity.EXTRA_URL
 * equal to the data URI of the received VIEW intent, when that is an https address of the app's web
 * domain; any other address opens the web app at its start page.
 */
public class SchemeActivity extends Activity {

    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // Intents with any other action, or with no data URI, start nothing.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            Intent startBritera = new Intent(this, BriteraWebViewActivity.class);
            // If a BriteraWebViewActivity is already in the task, the activities above it are
            // cleared instead of stacking a second copy.
            startBritera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Lowercasing with Locale.ROOT keeps the host comparison independent of the device
            // language; a null host becomes an empty string and so matches neither domain.
            String host = data.getHost() != null ? data.getHost().toLowerCase(Locale.ROOT) : "";
            if ("https".equalsIgnoreCase(data.getScheme())
                    && (AppWebViewClient.isHostOf(host, getString(R.string.app_webviewDomain))
                    || AppWebViewClient.isHostOf(host, getString(R.string.app_webviewDomain_de)))) {
                startBritera.putExtra("BriteraWebViewActivity.EXTRA_URL", data.toString());
            }
            startActivity(startBritera);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        finish();
    }
}
