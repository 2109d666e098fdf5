/*
 * Robolectric test of the Wi-Fi scan bridge as one long scenario. With location permission and GPS
 * on, a scan turns Wi-Fi on and returns the networks as a JSON array of "SSID - capabilities"
 * strings. With GPS off it prompts to open location settings. Without the permission it starts the
 * permission activity first, and the GPS prompt follows the grant.
 */
package app.bridge;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.net.wifi.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.britera.android.BriteraWebViewActivity;
import com.britera.android.utils.PermissionHandlerActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {
    BriteraWebViewActivity web;

    void gps(boolean on) {
        shadowOf(web.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Clicks a button of the newest alert dialog and idles the main looper so the click's effects,
     * such as a started activity, are recorded before the next assertion.
     */
    void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanListsNetworksAndPromptsForGps() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("COUNTRY_SELECTED", "FRANCE").commit();
        web = Robolectric.buildActivity(BriteraWebViewActivity.class).setup().get();
        var scanner = ((WebBridge) shadowOf(web.webViewController.webView).getJavascriptInterface("britera")).getScanWifi();
        WifiManager wifi = web.getApplicationContext().getSystemService(WifiManager.class);
        // Wi-Fi starts off, so the scan must switch it on itself.
        wifi.setWifiEnabled(false);
        ScanResult r = new ScanResult();
        r.SSID = "Home";
        r.capabilities = "[WPA2-PSK]";
        shadowOf(wifi).setScanResults(List.of(r));
        var app = shadowOf(web.getApplication());
        app.grantPermissions(ACCESS_FINE_LOCATION);
        gps(true);
        assertEquals("[\"Home - [WPA2-PSK]\"]", scanner.scanWifi());
        assertTrue(wifi.isWifiEnabled());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        gps(false);
        scanner.scanWifi();
        click(BUTTON_NEGATIVE);
        assertNull(shadowOf(web).getNextStartedActivity());
        app.denyPermissions(ACCESS_FINE_LOCATION);
        scanner.scanWifi();
        // Without the permission no new GPS prompt opens; the latest dialog is still the refused
        // one, now closed, and the permission activity starts instead.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        var p = Robolectric.buildActivity(PermissionHandlerActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(p).getLastRequestedPermission().requestedPermissions);
        // Once the grant arrives the scan resumes and, with GPS still off, prompts again;
        // accepting opens location settings.
        p.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        click(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
    }
}
