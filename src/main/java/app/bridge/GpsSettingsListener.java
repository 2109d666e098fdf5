/*
 * Positive-button handler for the GPS dialog: it opens the system location source settings screen,
 * started from the activity held by the scanner.
 */
package app.bridge;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class GpsSettingsListener implements DialogInterface.OnClickListener {
	public final WifiScanner scanner;

	public GpsSettingsListener(WifiScanner scanner) {
		this.scanner = scanner;

	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		scanner.activity.startActivity(intent);
	}
}
