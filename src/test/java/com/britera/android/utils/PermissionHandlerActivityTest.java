/*
 * Checks PermissionHandlerActivity, which requestPermission starts from a host activity to ask for
 * one permission and then run or cancel a DownloadAction. setUp clears its static permission and
 * callback, which outlive a single test; ask() makes the request, builds the activity from the
 * intent the host started and records in done whether execute or cancel ran. The tests cover each
 * permission result and the rationale dialog's two buttons.
 */
package com.britera.android.utils;

import static android.content.pm.PackageManager.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import app.download.DownloadAction;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHandlerActivityTest {
    static final String W = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    Activity host;
    String done;

    @Before
    public void setUp() {
        PermissionHandlerActivity.permission = null;
        PermissionHandlerActivity.callback = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    PermissionHandlerActivity ask() {
        done = null;
        PermissionHandlerActivity.requestPermission(host, W, new DownloadAction() {
            public void execute() { done = "run"; }
            public void cancel() { done = "cancel"; }
        });
        return Robolectric.buildActivity(PermissionHandlerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    void assertAsked(PermissionHandlerActivity a) {
        var r = shadowOf(a).getLastRequestedPermission();
        // The activity must ask for just W with request code 1, the code the result calls below
        // pass back.
        assertEquals(1, r.requestCode);
        assertArrayEquals(new String[]{W}, r.requestedPermissions);
    }

    void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs what the button click posted to the main thread before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultRunsOrCancelsAndFinishes() {
        // Started directly, with no request pending, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(PermissionHandlerActivity.class).setup().get().isFinishing());
        // Granted runs the action; denied and an empty result, which Android gives for an
        // interrupted request, both cancel, and every case finishes the activity.
        int[][] results = {{PERMISSION_GRANTED}, {PERMISSION_DENIED}, {}};
        for (int i = 0; i < 3; i++) {
            var a = ask();
            assertAsked(a);
            assertFalse(a.isFinishing());
            a.onRequestPermissionsResult(1, new String[]{W}, results[i]);
            assertEquals(i == 0 ? "run" : "cancel", done);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void rationaleDialogAsksOrCancels() {
        // With the rationale flag on, nothing is requested until the dialog's positive button is
        // pressed; the negative button cancels and finishes.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(W, true);
        var a = ask();
        assertNull(shadowOf(a).getLastRequestedPermission());
        click(BUTTON_POSITIVE);
        assertAsked(a);
        assertNull(done);
        a = ask();
        click(BUTTON_NEGATIVE);
        assertEquals("cancel", done);
        assertTrue(a.isFinishing());
    }
}
