/*
 * Robolectric tests of the activity's web view client. A URL is played in the in-app video player,
 * kept in the web view for allowed hosts, or handed to other apps with ACTION_VIEW. Load and TLS
 * errors become alert dialogs whose message ends in a prefixed code.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.britera.android.BriteraWebViewActivity;
import com.britera.android.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppWebViewClientTest {

    BriteraWebViewActivity a;
    WebViewController c;
    WebView web;
    WebViewClient client;

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("COUNTRY_SELECTED", "FRANCE").commit();
        a = Robolectric.buildActivity(BriteraWebViewActivity.class).setup().get();
        c = a.webViewController;
        web = c.webView;
        client = shadowOf(web).getWebViewClient();
        // CookieManager is a process-wide singleton, so cookies are cleared to keep one test's
        // cookies out of the next.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Resets internalNavigation first so each check sees only this URL's decision, read from the
     * started activity rather than the override's return value.
     */
    private Intent go(String url) {
        c.internalNavigation = false;
        client.shouldOverrideUrlLoading(web, url);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Sets the given cookies on the web app's page, expects VideoActivity with the URL and the
     * full cookie string as extras, then builds the player from that intent.
     */
    private VideoActivity play(String url, String... cookie) {
        for (String k : cookie) {
            CookieManager.getInstance().setCookie("https://app.britera.com/fr/", k);
        }
        Intent i = go(url);
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("video_path"));
        assertEquals(CookieManager.getInstance().getCookie("https://app.britera.com/fr/"), i.getStringExtra("cookie"));
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
        assertEquals(url, shadowOf(v.videoView).getVideoURIString());
        return v;
    }

    /**
     * Read from VideoView's private mMediaController field; null means no playback controls were
     * attached.
     */
    private static Object controls(VideoActivity v) {
        return ReflectionHelpers.getField(v.videoView, "mMediaController");
    }

    @Test
    public void videoLinksPlayInTheAppLiveWithoutControls() {
        // An RTSP link with an isLive=true cookie among others plays without controls; an HLS
        // playlist with isLive=false gets them.
        assertNull(controls(play("rtsp://cam.example/live", "a=1", "isLive=true")));
        assertNotNull(controls(play("https://cdn.example/v/index.m3u8", "isLive=false")));
    }

    @Test
    public void linksStayInsideOnlyOnTheAppsDomains() {
        Intent tel = go("tel:0123456789");
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:0123456789", tel.getDataString());
        // Kept inside: the app's domains and subdomains in any letter case, the private IP over
        // plain http only, and the payment checkout hosts.
        for (String url : new String[] {"https://app.britera.com/fr/x", "https://APP.britera.de/de/",
                "https://eu.app.britera.com/", "https://shop.britera.com/", "http://192.168.1.20/cam",
                "https://checkout.slimpay.net/pay", "https://checkout.preprod.slimpay.com/"}) {
            assertNull(url, go(url));
            assertTrue(url, c.internalNavigation);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        // Sent out: allowed names followed by other labels, look-alike prefixes, the IP over
        // https, a non-http scheme and unrelated sites.
        for (String url : new String[] {"https://app.britera.com.evil.example/", "https://evilapp.britera.de/",
                "https://britera.com.evil.example/", "https://192.168.1.20/", "http://192.168.1.evil.example/",
                "https://checkout.slimpay.net.evil.example/", "ftp://app.britera.com/", "https://example.org/"}) {
            Intent out = go(url);
            assertNotNull(url, out);
            assertEquals(url, Intent.ACTION_VIEW, out.getAction());
            assertEquals(url, out.getDataString());
            assertFalse(url, c.internalNavigation);
        }
        // With activity checking on, intents no app resolves are not started, and the web view
        // does not load them either.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(go("tel:0123456789"));
        assertNull(go("unknown-scheme://x"));
        assertEquals("https://checkout.preprod.slimpay.com/", shadowOf(web).getLastLoadedUrl());
    }

    private String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void webErrorsShowTheirMessageAndCode() {
        // Bad URL and file-not-found errors show no dialog; timeout, connect and host lookup show
        // the network message with code web_ plus the error number.
        client.onReceivedError(web, WebViewClient.ERROR_BAD_URL, "bad", "https://app.britera.com/fr/");
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "nf", "https://app.britera.com/fr/");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (int code : new int[] {WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP}) {
            client.onReceivedError(web, code, "e", "https://app.britera.com/fr/");
            assertTrue(message(), message().startsWith("Connexion impossible") && message().endsWith("(web_" + code + ")"));
        }
        SslCertificate cert = new SslCertificate("app.britera.com", "CA", "01/01/2020", "01/01/2030");
        // Untrusted and invalid certificates ask for a WebView component update, expiry and host
        // mismatch give the security message; the code is net_ plus the SslError number and each
        // load is cancelled.
        for (int err : new int[] {SslError.SSL_UNTRUSTED, SslError.SSL_INVALID, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH}) {
            SslErrorHandler h = Shadow.newInstanceOf(SslErrorHandler.class);
            client.onReceivedSslError(web, h, new SslError(err, cert, "https://app.britera.com/fr/"));
            boolean update = err == SslError.SSL_UNTRUSTED || err == SslError.SSL_INVALID;
            assertTrue(message(), message().startsWith(update ? "Le composant WebView" : "Une erreur de sécurité"));
            assertTrue(message(), message().endsWith("(net_" + err + ")"));
            assertTrue(shadowOf(h).wasCancelCalled());
        }
    }
}
