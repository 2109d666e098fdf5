/*
 * Robolectric tests of the download bridge: a request waits for storage permission, then goes to
 * the system DownloadManager with the expected title, destination, MIME type, headers and
 * notification visibility. Completion broadcasts end a batch only at its last queued id, which
 * toasts or, when the batch holds a PDF, opens it in a chooser; a repeated broadcast does nothing.
 */
package app.bridge;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.DownloadManager.*;
import static android.app.DownloadManager.Request.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.util.Pair;
import com.britera.android.BriteraWebViewActivity;
import com.britera.android.utils.PermissionHandlerActivity;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    BriteraWebViewActivity web;
    ShadowDownloadManager dm;

    /**
     * Builds a new activity on every call and sets web and dm, so each test calls it once before
     * using them.
     */
    UtilsBridge utils() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("COUNTRY_SELECTED", "FRANCE").commit();
        web = Robolectric.buildActivity(BriteraWebViewActivity.class).setup().get();
        dm = shadowOf(web.getSystemService(DownloadManager.class));
        return ((WebBridge) shadowOf(web.webViewController.webView).getJavascriptInterface("britera")).getUtils();
    }

    /**
     * Checks the request queued under id; a missing MIME type is compared as the text "null"
     * through String.valueOf.
     */
    ShadowRequest request(long id, String name, int visibility, String mime) {
        var r = shadowOf(dm.getRequest(id));
        assertEquals(mime, String.valueOf(r.getMimeType()));
        assertEquals(name, r.getTitle().toString());
        assertEquals(Uri.fromFile(new File(dir, name)), r.getDestination());
        assertEquals(visibility, r.getNotificationVisibility());
        return r;
    }

    /**
     * Idling the main looper delivers the broadcast before the test looks for toasts or started
     * activities.
     */
    void complete(long id) {
        web.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertQuiet() {
        assertNull(shadowOf(web).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void downloadAsksPermissionQueuesAndToasts() {
        // Without the permission the call still returns true but only starts the permission
        // activity; nothing is queued until a grant arrives.
        assertTrue(utils().downloadAndSaveMedia("http://h/" + "s.pdf", "s.pdf"));
        var p = Robolectric.buildActivity(PermissionHandlerActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        assertNull(dm.getRequest(0));
        // A result of 0 is PERMISSION_GRANTED, which releases the pending download as id 0 with a
        // completion notification.
        p.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        request(0, "s.pdf", VISIBILITY_VISIBLE_NOTIFY_COMPLETED, "null");
        complete(0);
        assertEquals("Téléchargement terminé", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorizedBatchOpensPdfAfterLastDownload() throws Exception {
        var u = utils();
        shadowOf(web.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String[] names = {"v.mp4", "r.pdf", "n.txt"}, mimes = {"video/mp4", "application/pdf", "null"};
        for (int i = 0; i < 3; i++) {
            // Already authorized, so each call queues at once as ids 0, 1 and 2 in call order,
            // each carrying the session token after three fixed headers.
            u.downloadAndSaveMediaWithSessionToken("http://h/" + names[i], "tok", names[i]);
            assertEquals(List.of(Pair.create("Content-Type", "application/json"), Pair.create("Content-Encoding", "binary"),
                    Pair.create("apiVersion", "2.0"), Pair.create("sessionToken", "tok")),
                    request(i, names[i], VISIBILITY_VISIBLE, mimes[i]).getRequestHeaders());
        }
        File f = new File(dir, "r.pdf");
        assertTrue(f.createNewFile());
        complete(0);
        complete(1);
        // The first two completions leave the batch open, so nothing is shown yet.
        assertQuiet();
        complete(2);
        // The last completion opens the PDF through a chooser instead of a toast, as a view intent
        // on the app's provider authority with read permission granted.
        var c = shadowOf(web).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, c.getAction());
        assertEquals("Ouvrir avec", c.getCharSequenceExtra(EXTRA_TITLE).toString());
        Intent v = c.getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_VIEW, v.getAction());
        assertEquals("application/pdf", v.getType());
        assertEquals("com.britera.android.provider", v.getData().getAuthority());
        assertEquals(f.getAbsolutePath(), v.getData().getPath());
        assertNotEquals(0, v.getFlags() & FLAG_GRANT_READ_URI_PERMISSION);
        complete(2);
        assertQuiet();
    }
}
