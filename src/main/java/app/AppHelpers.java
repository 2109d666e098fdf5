/*
 * Stateless helpers shared by the activities: they turn the saved country into the web app's
 * address resource, toast a successful download batch, map a web error type to a French alert that
 * carries its code, and check the platform version.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import app.download.Country;
import app.errors.types.WebErrorType;
import app.export.ExportStatus;

/**
 * Static helpers of the app.
 */
public class AppHelpers {

    /**
     * The string resource id of the web app's address for the saved country.
     */
    public static int savedCountryUrlRes(SharedPreferences preferences) {
        // valueOf throws IllegalArgumentException when the stored text, or the "NONE" fallback
        // used when nothing is saved, names no Country constant.
        return Country.valueOf(preferences.getString("COUNTRY_SELECTED", "NONE")).urlRes;
    }

    /**
     * Tells the user how the download batch ended, when no PDF is opened.
     */
    public static void showExportStatus(Activity activity, ExportStatus status) {
        // Any other status shows nothing here.
        if (status == ExportStatus.EXPORT_SUCCESS) {
            Toast.makeText(activity, "Téléchargement terminé", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the web error to the user, with a message for its type and the error code.
     */
    public static void showWebError(BaseWebActivity webActivity, WebErrorType type, String code) {
        String message;
        switch (type) {
            case NETWORK_ERROR:
                message = "Connexion impossible. Vérifiez votre connexion internet et réessayez.";
                break;
            case WEBVIEW_COMPONENT_UPDATE:
                message = "Le composant WebView de votre appareil doit être mis à jour.";
                break;
            default:
                message = "Une erreur de sécurité est survenue lors de la connexion.";
                break;
        }
        // Every BaseWebActivity passed here must also be an Activity or the cast throws; the code
        // is appended in parentheses, so SSL_ERROR with code "net_3" ends in "connexion. (net_3)".
        new AlertDialog.Builder((Activity) webActivity)
                .setTitle("Erreur")
                .setMessage(message + " (" + code + ")")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * True from Android 8.0 (API 26) on.
     */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
