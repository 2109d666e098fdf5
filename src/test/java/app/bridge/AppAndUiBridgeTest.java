/*
 * Robolectric tests of the JavaScript bridge the web view activity registers for the page. Its app
 * object must report package, platform, device and feature details. Its UI object drives the bar
 * colors, bar visibility, the country picker and the web view background. Each test saves a
 * country first and builds the activity fully before taking the bridge from the shadow web view.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.webkit.WebView;

import com.britera.android.BriteraWebViewActivity;
import com.britera.android.SelectCountryActivity;
import com.britera.android.core.BriteraApplication;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppAndUiBridgeTest {

    BriteraWebViewActivity a;
    WebView web;
    WebBridge b;

    /**
     * Committed synchronously so the preferences are in place before the activity reads them
     * during creation.
     */
    @Before
    public void setUp() {
        ((BriteraApplication) RuntimeEnvironment.getApplication()).preferences.edit()
                .putString("COUNTRY_SELECTED", "FRANCE").putBoolean("CLEAR_WEBVIEW_CACHE", false).commit();
        a = Robolectric.buildActivity(BriteraWebViewActivity.class).setup().get();
        web = a.webViewController.webView;
        b = (WebBridge) shadowOf(web).getJavascriptInterface("britera");
    }

    @Test
    public void appInfoForThePage() throws Exception {
        AppBridge app = b.getApp();
        PackageInfo info = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
        assertTrue(app.isApplication());
        assertEquals("android", app.appPlatform());
        assertEquals(info.versionName, app.appVersionName());
        assertEquals(info.getLongVersionCode(), app.appVersionCode());
        assertEquals(Build.VERSION.SDK_INT, app.appPlatformVersion());
        // Model and device name change only after the bridge exists, so its getters must read them
        // on every call.
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", app.getModelName());
        Settings.Secure.putString(a.getContentResolver(), "bluetooth_name", "Anna");
        assertEquals("Anna", app.getDeviceName());
        assertNotNull(app.getFirebaseToken());
        assertEquals(FirebaseInstanceId.a().b(), app.getFirebaseToken());
        for (String s : new String[] {"support", "sslSocket", "downloadMedia", "notification"}) {
            assertTrue(s, app.support(s));
        }
        // Matching is exact and case-sensitive, and "talki" and "scanWifi" are refused even though
        // the bridge has objects by those names.
        for (String s : new String[] {"", "Support", "talki", "scanWifi"}) {
            assertFalse(s, app.support(s));
        }
        // clearCache is called off the main thread, as page script would be; nothing is cleared
        // until the main looper runs, so the bridge must post the work to it.
        Thread page = new Thread(app::clearCache);
        page.start();
        page.join(5000);
        assertFalse(shadowOf(web).wasClearCacheCalled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        // With no system WebView package installed the version is an empty string; once one is
        // installed its versionName comes back.
        assertEquals("", app.webViewVersionName());
        PackageInfo wv = new PackageInfo();
        wv.packageName = "com.google.android.webview";
        wv.versionName = "120.0.6099.43";
        shadowOf(a.getPackageManager()).installPackage(wv);
        assertEquals("120.0.6099.43", app.webViewVersionName());
    }

    /**
     * Hex strings make a failure show readable ARGB values instead of signed decimals.
     */
    private void bars(int status, int nav) {
        Window w = a.getWindow();
        assertEquals(Integer.toHexString(status), Integer.toHexString(w.getStatusBarColor()));
        assertEquals(Integer.toHexString(nav), Integer.toHexString(w.getNavigationBarColor()));
    }

    @Test
    public void barsAndBackgroundFollowThePage() {
        UiBridge ui = b.getUI();
        assertTrue(ui.canChangeCountry());
        assertTrue(ui.selectCountry());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ui.setAppBarColor("#112233", "#445566");
        bars(0xFF112233, 0xFF445566);
        ui.setAppBarColor("blue", "red");
        bars(Color.BLUE, Color.RED);
        // One bad color throws out the pair: the status bar takes a fixed fallback and the
        // navigation bar black, although its own value was valid.
        ui.setAppBarColor("#12345G", "#445566");
        bars(0xFFD7842D, Color.BLACK);
        // Each row holds the two flags for setAppBarDisplay as 0 or 1, then the exact
        // systemUiVisibility expected after the call.
        int[][] display = {{0, 0, 3847}, {1, 1, 2048}, {1, 0, 2050}};
        for (int[] d : display) {
            ui.setAppBarDisplay(d[0] == 1, d[1] == 1);
            assertEquals(d[2], a.getWindow().getDecorView().getSystemUiVisibility());
        }
        ui.setAppBackgroundColor("#80FF0000");
        // An unparsable background is ignored, so the web view keeps the translucent red set just
        // before.
        ui.setAppBackgroundColor("#12345G");
        assertEquals(0x80FF0000, shadowOf(web).getBackgroundColor());
    }
}
