/*
 * Holds the state that the download actions on one activity share: a pending-download count,
 * whether the completion receiver is registered, and the last PDF target. Each completion
 * broadcast lowers the count. When the count reaches zero, the receiver is unregistered. If the
 * recorded PDF then exists, a chooser opens it through a FileProvider URI; otherwise an export
 * status message is shown.
 */
package app.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.AppHelpers;
import app.export.ExportStatus;

import com.britera.android.R;

import java.io.File;

public class DownloadHelper {

    public Activity activity;
    public File pdfFile;
    public boolean receiverRegistered;
    public int pendingCount;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
        this.receiverRegistered = false;
        this.pendingCount = 0;
    }

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ExportStatus status = ExportStatus.EXPORT_SUCCESS;
            // get the refid from the download manager
            Log.e("onReceive", "Complete");
            // The decrement happens before the query, so even a completion whose row is not found
            // still counts. Unregistering at zero means a later action must register again, which
            // its receiverRegistered check does.
            if (--pendingCount <= 0) {
                activity.unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            }
            Log.e("NB", "-> " + pendingCount);
            Bundle extras = intent.getExtras();
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            // The finished download's ID selects its row; a missing extra gives 0.
            q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

            Cursor c = downloadManager.query(q);

            if (c.moveToFirst()) {
                // Only the last completion acts; e.g. with two queued, the first broadcast leaves
                // the count at 1 and does nothing more.
                if (pendingCount <= 0) {
                    if (pdfFile != null && pdfFile.exists()) {
                        Uri fileUri = FileProvider.a(context, "com.britera.android.provider").b(pdfFile);
                        Intent openIntent = new Intent(Intent.ACTION_VIEW);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // The read grant lets the chosen viewer open the content URI.
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        openIntent.setDataAndType(fileUri, "application/pdf");
                        Intent pdfViewerIntent = Intent.createChooser(openIntent, activity.getResources().getString(R.string.action_open));
                        try {
                            activity.startActivity(pdfViewerIntent);
                        } catch (ActivityNotFoundException e) {
                            AppHelpers.showExportStatus(activity, status);
                        }
                    } else {
                        AppHelpers.showExportStatus(activity, status);
                    }
                    // Resets so the next batch starts from zero and does not reopen an old PDF.
                    pdfFile = null;
                    pendingCount = 0;
                }

            }
            c.close();
        }
    };
}
