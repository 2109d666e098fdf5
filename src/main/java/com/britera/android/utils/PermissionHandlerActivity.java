/*
 * Runs a single runtime-permission request on behalf of a caller: requestPermission stores the
 * permission and a DownloadAction in static fields, then either runs the action at once if the
 * permission is already granted or starts this activity. onCreate asks the system for that
 * permission, or for three known permissions shows a rationale dialog instead when the platform
 * says one is due. The grant result calls execute or cancel on the stored action and closes the
 * activity. Because the fields are static, a new request made before the previous one completes
 * replaces both of them.
 */
package com.britera.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.ui.dialog.helpers.locale.LanguageResolver;
import app.core.base.PermissionResultListener;
import app.core.base.dialog.model.PermissionType;
import app.download.DownloadAction;

public class PermissionHandlerActivity extends Activity implements PermissionResultListener {

    //permission to be requested
    public static String permission = null;
    //callback method
    public static DownloadAction callback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both static fields must be set before this activity starts; otherwise it logs and closes
        // without touching the callback.
        if (permission != null && callback != null) {
            //check if a rationale should be shown before asking
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //show confirmation dialog for that permission with permission asking dialog
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        LanguageResolver.showPermissionDialog(this, PermissionType.PERMISSION_ACCESS_FINE_LOCATION);
                        // Returning here means this activity makes no system request itself, while
                        // any other permission falls through to the direct request below.
                        return;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        LanguageResolver.showPermissionDialog(this, PermissionType.PERMISSION_WRITE_EXTERNAL_STORAGE);
                        return;
                    case Manifest.permission.RECORD_AUDIO:
                        LanguageResolver.showPermissionDialog(this, PermissionType.PERMISSION_RECORD_AUDIO);
                        return;
                }
            }
            // Request code 1 must match the check in onRequestPermissionsResult, or the callback
            // is never invoked.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else {
            Log.e("Permission", "Unspecified permission or callback");
            finish();
        }
    }


    /*Utils*/
    public static void requestPermission(Activity activity, String p, DownloadAction callback) {
        //set permission to be asked
        permission = p;
        //set callback method
        PermissionHandlerActivity.callback = callback;
        // The fields are set before this check, so the granted branch below can read the callback
        // back from them.
        if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, PermissionHandlerActivity.class);
            activity.startActivity(intent);
        } else
            PermissionHandlerActivity.callback.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == 1){
            // An empty result array, as happens when the request is interrupted, counts as a
            // denial and leads to cancel.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                callback.execute();
            else
                callback.cancel();
        }
        // Finishing happens for every request code, so the activity never outlives one result.
        finish();
    }
}
