/*
 * Root JavaScript object. It builds one app, utils, UI, talk and Wi-Fi bridge from the same
 * activity and hands them out through getters, so the page reaches every other bridge through this
 * one. It also writes the controller's internalNavigation flag.
 */
package app.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.download.DownloadHelper;
import app.webview.WebViewController;

public class WebBridge 
{
	public WebViewController host;
	public AppBridge app;
	public UtilsBridge utils;
	public UiBridge ui;
	public TalkiBridge talki;
	public WifiScanner wifiScanner;
	
	public WebBridge(Activity activity, WebViewController webViewController) {
		super();
		host = webViewController;
		app = new AppBridge(activity, host);
		// The download helper gets its own instance built from the activity, and UtilsBridge later
		// reads the activity back from it.
		utils = new UtilsBridge(new DownloadHelper(activity));
		ui = new UiBridge(activity);
		talki = new TalkiBridge(activity);
		wifiScanner = new WifiScanner(activity);
	}
	
	@JavascriptInterface
	public boolean quitOnBackPressed(boolean status) {
		// Copies status unchanged into the controller's shared internalNavigation field; it takes
		// effect wherever the controller reads that field.
		host.internalNavigation = status;
		return true;
	}
	
	@JavascriptInterface
	public AppBridge getApp() {
		return app;
	}
	
	@JavascriptInterface
	public UtilsBridge getUtils() {
		return utils;
	}
	
	@JavascriptInterface
	public UiBridge getUI() {
		return ui;
	}
	
	@JavascriptInterface
	public TalkiBridge getTalki() {
		return talki;
	}
	
	@JavascriptInterface
	public WifiScanner getScanWifi() {
		return wifiScanner;
	}
}
