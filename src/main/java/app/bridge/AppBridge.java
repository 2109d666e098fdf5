/*
 * Gives page JavaScript facts about the app and device: fixed platform and version values, the OS
 * API level, the model, the device name from secure settings, a Firebase token and the installed
 * WebView package version. It also answers feature checks and clears the WebView cache. It keeps
 * the activity and WebViewController passed to the constructor and uses them for system lookups
 * and UI-thread work.
 */
package app.bridge;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.google.firebase.iid.FirebaseInstanceId;

import app.webview.ClearCacheTask;
import app.webview.WebViewController;

public class AppBridge 
{
	public WebViewController host;
	public Activity activity;

	public AppBridge(Activity activity, WebViewController webViewController)
	{
		super();
		this.activity = activity;
		host = webViewController;
	}

	@JavascriptInterface
	public boolean isApplication() {
		return true;
	}

	@JavascriptInterface
	public String appPlatform() {
		return "android";
	}

	@JavascriptInterface
	public String appVersionName() {
		return "8.4";
	}

	@JavascriptInterface
	public int appVersionCode() {
		return 49;
	}

	@JavascriptInterface
	public int appPlatformVersion() {
		return Build.VERSION.SDK_INT;
	}

	@JavascriptInterface
	public String getModelName() {
		return Build.MODEL;
	}

	@JavascriptInterface
	public String getDeviceName() {
		// Settings.Secure.getString returns null when the setting is absent, so JavaScript can
		// receive null here.
		return Settings.Secure.getString(activity.getContentResolver(), "bluetooth_name");
	}

	@JavascriptInterface
	public String getFirebaseToken() {
		return FirebaseInstanceId.a().b();
	}

	@JavascriptInterface
	public boolean support(String name)
	{
		// Only these four exact, case-sensitive names return true; a null name throws
		// NullPointerException because equals is called on it.
		return name.equals("support")
			|| name.equals("sslSocket")
			|| name.equals("downloadMedia")
			|| name.equals("notification");
	}

	@JavascriptInterface
	public boolean clearCache() {
		// JavaScript interface calls arrive off the UI thread, so the cache work is posted to it;
		// true comes back before the task has run.
		host.activity.runOnUiThread(new ClearCacheTask(host));
		return true;
	}

	@JavascriptInterface
	public String webViewVersionName() {
		PackageManager manager = activity.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo("com.google.android.webview", 0);
			return info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) { }
		// Reached when the package is not installed, so the page gets an empty string rather than
		// an exception.
		return "";
	}
	
	@JavascriptInterface
	public String scan() {
		return "Example_Vendor";
	}
}
