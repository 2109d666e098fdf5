/*
 * Work with execute and cancel steps, also passed to a permission request.
 */
package app.download;

public interface DownloadAction {
    void execute();

    void cancel();
}
