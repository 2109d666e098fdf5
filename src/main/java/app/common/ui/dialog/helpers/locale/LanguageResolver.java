/*
 * Shows a rationale dialog for one runtime permission, taking the Android permission and the
 * French text from the PermissionType. Accepting hands that one permission to the system request
 * with code 1. Refusing calls the activity's own onRequestPermissionsResult with code 1 and empty
 * arrays, so its handler treats a refusal here like an answer with no grants.
 */
package app.common.ui.dialog.helpers.locale;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import app.core.base.PermissionResultListener;
import app.core.base.dialog.model.PermissionType;

public class LanguageResolver {

    /**
     * Tells the user why the permission is needed: accepting asks for it with request code 1,
     * refusing answers the activity with an empty result, which cancels the pending action.
     */
    public static void showPermissionDialog(final Activity activity, PermissionType type) {
        final String permission;
        String message;
        switch (type) {
            case PERMISSION_ACCESS_FINE_LOCATION:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                message = "La localisation est nécessaire pour rechercher les réseaux Wi-Fi à proximité.";
                break;
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                message = "L'accès au stockage est nécessaire pour enregistrer vos téléchargements.";
                break;
            // The default branch covers PERMISSION_RECORD_AUDIO, the enum's only other value, with
            // the microphone permission and text.
            default:
                permission = Manifest.permission.RECORD_AUDIO;
                message = "L'accès au micro est nécessaire pour utiliser le talkie-walkie.";
                break;
        }
        // Not cancelable, so the dialog closes only through one of the two buttons and the
        // activity hears an answer either way.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Autoriser", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                    }
                })
                .setNegativeButton("Refuser", new DialogInterface.OnClickListener() {
                    // The activity must implement PermissionResultListener or this cast throws
                    // ClassCastException.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PermissionResultListener) activity).onRequestPermissionsResult(1, new String[0], new int[0]);
                    }
                })
                .show();
    }
}
