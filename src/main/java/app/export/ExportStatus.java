/*
 * Outcome of a download batch; only success shows a toast.
 */
package app.export;

public enum ExportStatus {
    EXPORT_SUCCESS
}
