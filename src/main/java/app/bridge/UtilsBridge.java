/*
 * Starts media downloads from page JavaScript. Each request is wrapped in a download action and
 * passed to PermissionHandlerActivity.requestPermission together with the write-external-storage
 * permission. The session-token variant uses AuthorizedDownloadAction instead of
 * SimpleDownloadAction. Both methods return true at once, so the result does not show whether the
 * download happened.
 */
package app.bridge;

import android.Manifest;
import android.webkit.JavascriptInterface;

import app.download.AuthorizedDownloadAction;
import app.download.DownloadHelper;
import app.download.SimpleDownloadAction;

import com.britera.android.utils.PermissionHandlerActivity;

public class UtilsBridge
{
	public DownloadHelper downloader;
	
	public UtilsBridge(DownloadHelper downloadHelper) {
		super();
		downloader = downloadHelper;
	}

	@JavascriptInterface
	public boolean downloadAndSaveMedia(String url, String filename) {
		PermissionHandlerActivity.requestPermission(downloader.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new SimpleDownloadAction(downloader, url, filename));
		return true;
	}

	@JavascriptInterface
	public boolean downloadAndSaveMediaWithSessionToken(String url, String token, String filename) {
		PermissionHandlerActivity.requestPermission(downloader.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new AuthorizedDownloadAction(downloader, url, token, filename));
		return true;
	}

}
