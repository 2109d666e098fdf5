/*
 * Passed by WifiScanner as the action for its location permission request. When the GPS provider
 * is off, it shows a dialog whose buttons either open location settings or dismiss it. When GPS is
 * already on it does nothing, and cancel does nothing.
 */
package app.bridge;

import android.app.AlertDialog;
import android.location.LocationManager;

import app.download.DownloadAction;

public class GpsPrompt implements DownloadAction {
	public final WifiScanner wifiScanner;
	public final LocationManager locationManager;

	public GpsPrompt(WifiScanner wifiScanner, LocationManager locationManager) {
		this.wifiScanner = wifiScanner;
		this.locationManager = locationManager;
	}

	@Override
	public void execute() {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(wifiScanner.activity);
			// Not cancelable, so back presses and outside taps are ignored; only the two buttons
			// close it.
			builder.setMessage("Vous devez activer la localisation pour utiliser la connexion via QRCode")
					.setCancelable(false)
					.setPositiveButton("Activer le GPS", new GpsSettingsListener(wifiScanner))
					.setNegativeButton("Ne pas activer", new GpsCancelListener(wifiScanner));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void cancel() {
	}
}
