/*
 * Negative-button handler for the GPS dialog; it only cancels the dialog and ignores the scanner
 * argument.
 */
package app.bridge;

import android.content.DialogInterface;

public class GpsCancelListener implements DialogInterface.OnClickListener {
	public GpsCancelListener(WifiScanner wifiScanner) { }

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
	}
}
