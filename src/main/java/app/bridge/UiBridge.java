/*
 * Lets page JavaScript control the activity's look: switching country, system bar colors and
 * visibility, and the WebView background color. Color strings are parsed with Color.parseColor on
 * the calling thread. The view changes are posted to the UI thread as task objects. Every method
 * returns true whatever happens, so JavaScript cannot detect a failure.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.download.DefaultBarColorTask;
import app.download.ImmersiveModeTask;
import app.download.StatusBarColorTask;
import app.download.WebViewBackgroundTask;

import com.britera.android.R;
import com.britera.android.SelectCountryActivity;

public class UiBridge
{
	public final Activity activity;

	public UiBridge(Activity activity) {
		super();
		this.activity = activity;
	}

	@JavascriptInterface
	public boolean canChangeCountry() {
		// Reads a boolean resource, so the answer is fixed per build or resource configuration.
		return activity.getResources().getBoolean(R.bool.multi_country);
	}

	@JavascriptInterface
	public boolean selectCountry() {
		Intent intent = new Intent(activity, SelectCountryActivity.class);
		// NEW_TASK lets the country screen start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}

	@JavascriptInterface
	public boolean setAppBarColor(String statusBarColor, String navigationBarColor) {
		// Below Lollipop nothing is applied, yet true is still returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				final int statusBarColorInt = Color.parseColor(statusBarColor);
				final int navigationBarColorInt = Color.parseColor(navigationBarColor);
				// Both strings are parsed before anything is posted, so one bad value stops both
				// parsed colors from being applied on this path.
				activity.runOnUiThread(new StatusBarColorTask(statusBarColor, activity, statusBarColorInt, navigationBarColor, navigationBarColorInt));
			} catch (IllegalArgumentException e) {
				// Invalid color code
				Log.e("Example Utils", "Set app bar color exception", e);
				// On a parse failure the raw strings go to the default-color task, and the page is
				// not told about the error.
				activity.runOnUiThread(new DefaultBarColorTask(statusBarColor, activity, navigationBarColor));
			}
		}
		return true;
	}

	@JavascriptInterface
	public boolean setAppBarDisplay(boolean showStatusBar, boolean showNavigationBar) {
		activity.runOnUiThread(new ImmersiveModeTask(showStatusBar, activity, showNavigationBar));
		return true;
	}

	@JavascriptInterface
	public boolean setAppBackgroundColor(String colorName) {
		try {
			final int color = Color.parseColor(colorName);
			// An unparsable color is silently ignored and the background stays as it was.
			activity.runOnUiThread(new WebViewBackgroundTask(colorName, activity, color));
		} catch(IllegalArgumentException e) {
			// Invalid color code
		}
		return true;
	}

	@JavascriptInterface
	public boolean displayAppBackgroundImage(boolean display) {
		return true;
	}
}
