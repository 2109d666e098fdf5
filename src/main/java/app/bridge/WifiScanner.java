/*
 * Returns nearby Wi-Fi networks to page JavaScript as a JSON array of "SSID - capabilities"
 * strings. On each call it turns Wi-Fi on and requests fine location with a GpsPrompt as the
 * follow-up action. It then reads the results WifiManager already holds and starts a new scan. The
 * shared list is rebuilt from scratch every time.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import com.britera.android.utils.PermissionHandlerActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner {
	public WifiManager wifiManager;
	public Activity activity;
	public ArrayList<String> scanResults = new ArrayList<>();

	public WifiScanner(Activity activity) {
		super();
		this.activity = activity;
	}

	@JavascriptInterface
	public String scanWifi() {
		wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);

		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		PermissionHandlerActivity.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, new GpsPrompt(this, locationManager));

		// Results are read before startScan, so they come from an earlier scan, not from the one
		// started here.
		List<ScanResult> results = wifiManager.getScanResults();
		wifiManager.startScan();

		// Cleared first so that entries from earlier calls do not pile up in the reused list.
		scanResults.clear();
		for (ScanResult scanResult : results) {
			// Ajoutez les informations du réseau trouvé à notre liste
			scanResults.add(scanResult.SSID + " - " + scanResult.capabilities);
		}

		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		activity.registerReceiver(null, filter);
		wifiManager.startScan();

		// Convertir notre ArrayList en JSON
		Gson gson = new Gson();
		// Example: one network "Home" with capabilities "[WPA2-PSK]" gives ["Home - [WPA2-PSK]"].
		return gson.toJson(scanResults);
	}
}
