/*
 * Queues a download through the system DownloadManager into the public Downloads folder, sending
 * fixed header values and the session token with the request. Before enqueueing, execute()
 * registers the helper's completion receiver if needed, raises the helper's pending count, and for
 * a .pdf name records the target file so the receiver can open it once every pending download has
 * finished. cancel() does nothing.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class AuthorizedDownloadAction implements DownloadAction {
    public final DownloadHelper helper;
    public final String url;
    public final String fileName;
    public final String sessionToken;

    public AuthorizedDownloadAction(DownloadHelper helper, String url, String sessionToken, String fileName) {
        this.helper = helper;
        this.url = url;
        this.sessionToken = sessionToken;
        this.fileName = fileName;
    }

    @Override
    public void execute() {
        DownloadManager downloadManager = (DownloadManager) helper.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("Content-Type", "application/json");
        request.addRequestHeader("Content-Encoding", "binary");
        request.addRequestHeader("apiVersion", "2.0");
        request.addRequestHeader("sessionToken", sessionToken);
        // Only names ending in .mp4 or .pdf get an explicit MIME type; any other name, or a suffix
        // in another case such as .PDF, leaves the type unset.
        if (fileName.endsWith(".mp4")) {
            request.setMimeType("video/mp4");
        } else if (fileName.endsWith(".pdf")) {
            request.setMimeType("application/pdf");
        }
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The flag is shared with every action on the same helper, so the receiver is registered
        // only once per batch; the receiver clears the flag when the count drops to zero.
        if (!helper.receiverRegistered) {
            helper.receiverRegistered = true;
            helper.activity.registerReceiver(helper.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        helper.pendingCount++;
        if (fileName.endsWith(".pdf")) {
            helper.pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        }
        downloadManager.enqueue(request);
    }

    @Override
    public void cancel() {
        // Ignore
    }
}
