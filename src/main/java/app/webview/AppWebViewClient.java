/*
 * Routes every web view navigation and reports page and load outcomes, using the shared
 * WebViewController and the hosting activity. Both navigation callbacks funnel into the string
 * overload. Streams go to VideoActivity with the app cookie, allowed hosts load in place, and
 * everything else goes to other apps. A page finish at full progress swaps the loading views for
 * the page, and network or certificate failures go to AppHelpers.showWebError.
 */
package app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.AppHelpers;
import app.BaseWebActivity;
import app.errors.types.WebErrorType;

import com.britera.android.BriteraWebViewActivity;
import com.britera.android.R;
import com.britera.android.VideoActivity;

import java.util.Locale;

public class AppWebViewClient extends WebViewClient {

    public WebViewController controller;

    public BaseWebActivity activity;

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finish reported below progress 100 returns early, which leaves the progress and
        // version views showing.
        if (view.getProgress() < 100) {
            return;
        }

        controller.webView.setVisibility(View.VISIBLE);
        controller.webView.setBackgroundColor(Color.TRANSPARENT);
        ((BriteraWebViewActivity) this.activity).progressHelper.view.setVisibility(View.GONE);
        ((BriteraWebViewActivity) this.activity).versionNameView.setVisibility(View.GONE);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The string overload's result is ignored; returning true keeps WebView from loading any
        // request by itself.
        this.shouldOverrideUrlLoading(view, request.getUrl().toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // URLs starting "rtsp" or ending "m3u8" go to VideoActivity as "video_path". The cookie
        // that CookieManager holds for the saved country's app URL goes with them as "cookie".
        if (url.startsWith("rtsp") || url.endsWith("m3u8")) {
            int urlRes = AppHelpers.savedCountryUrlRes(PreferenceManager.getDefaultSharedPreferences((Activity) this.activity));
            String appUrl = ((Activity) activity).getResources().getString(urlRes);
            CookieManager cookieManager = CookieManager.getInstance();

            String cookie = cookieManager.getCookie(appUrl);

            Bundle bundle = new Bundle();
            bundle.putString("video_path", url);
            bundle.putString("cookie", cookie);

            Intent intent = new Intent((Activity) activity, VideoActivity.class);
            intent.putExtras(bundle);
            ((Activity) activity).startActivity(intent);
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                ((Activity) activity).startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app here handles this link: the page stays as it is
            }
        } else {
            Uri uri = Uri.parse(url);
            // Lowercasing with Locale.ROOT keeps the matches independent of device language. A
            // missing scheme or host becomes empty and fails the test below.
            String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : "";
            String host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ROOT) : "";
            boolean web = "http".equals(scheme) || "https".equals(scheme);
            // Only http or https URLs with a host stay in the view. Those are the two configured
            // domains, subdomains of the leading-dot domain, the two checkout hosts, or plain http
            // to an all-numeric host starting "192.168.1".
            if (web && !host.isEmpty()
                    && (isHostOf(host, ((Activity) activity).getString(R.string.app_webviewDomain))
                    || isHostOf(host, ((Activity) activity).getString(R.string.app_webviewDomain_de))
                    || isHostOf(host, ".britera.com")
                    || ("http".equals(scheme) && host.startsWith("192.168.1") && host.matches("[0-9.]+"))
                    || isHostOf(host, "checkout.slimpay.net")
                    || isHostOf(host, "checkout.preprod.slimpay.com"))) {

                controller.internalNavigation = true;
                view.loadUrl(url);
            } else {
                // Other schemes and foreign hosts are offered to other apps through ACTION_VIEW
                // and never load in this view.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    ((Activity) activity).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app here handles this link: the page stays as it is
                }

            }
        }
        return true;
    }

    public AppWebViewClient(BaseWebActivity activity, WebViewController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public static boolean isHostOf(String host, String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }
        Uri domainUri = Uri.parse(domain);
        String name = domainUri.getHost() != null ? domainUri.getHost() : domain;
        int slash = name.indexOf('/');
        if (slash >= 0) {
            name = name.substring(0, slash);
        }
        name = name.toLowerCase(Locale.ROOT);
        if (name.isEmpty()) {
            return false;
        }
        if (name.startsWith(".")) {
            return host.endsWith(name);
        }
        return host.equals(name) || host.endsWith("." + name);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Only timeouts, connection failures and host lookup failures show the network error,
        // coded for example "web_-8" for a timeout. Every other code is ignored.
        if (errorCode == WebViewClient.ERROR_TIMEOUT
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {

            AppHelpers.showWebError(activity, WebErrorType.NETWORK_ERROR, "web_" + errorCode);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // Invalid or untrusted certificates are shown as a component-update error and all others
        // as an SSL error, both coded "net_" plus the primary error.
        if (error.getPrimaryError() == SslError.SSL_INVALID || error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
            AppHelpers.showWebError(activity, WebErrorType.WEBVIEW_COMPONENT_UPDATE, "net_" + error.getPrimaryError());
        } else {
            AppHelpers.showWebError(activity, WebErrorType.SSL_ERROR, "net_" + error.getPrimaryError());
        }
        // The request is cancelled in every case, so a page with a certificate error never loads.
        handler.cancel();
    }
}
