/*
 * Which runtime permission the rationale dialog explains and requests.
 */
package app.core.base.dialog.model;

public enum PermissionType {
    PERMISSION_ACCESS_FINE_LOCATION,
    PERMISSION_WRITE_EXTERNAL_STORAGE,
    PERMISSION_RECORD_AUDIO
}
