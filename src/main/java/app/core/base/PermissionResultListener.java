/*
 * Mirrors the activity permission callback so the refusal dialog can call it directly.
 */
package app.core.base;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
