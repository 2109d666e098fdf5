/*
 * Queues a plain download of the URL into the public Downloads folder under the given name, with
 * no extra headers or MIME type and with a notification that stays after completion. It updates
 * the helper's receiver registration, pending count and PDF target in the same order as the
 * authorized action, so both kinds count toward one batch.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class SimpleDownloadAction implements DownloadAction {
    public final DownloadHelper helper;
    public final String url;
    public final String fileName;

    public SimpleDownloadAction(DownloadHelper helper, String url, String fileName) {
        this.helper = helper;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void execute() {
        DownloadManager downloadManager = (DownloadManager) helper.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (!helper.receiverRegistered) {
            helper.receiverRegistered = true;
            helper.activity.registerReceiver(helper.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        helper.pendingCount++;
        // A later .pdf action overwrites this, so after a mixed batch only the last PDF queued is
        // opened.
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
