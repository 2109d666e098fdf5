/*
 * Clears the shared controller's web view cache, disk files included; WebViewController runs it
 * once through runOnUiThread.
 */
package app.webview;

public class ClearCacheTask implements Runnable {

    public final WebViewController controller;

    @Override
    public void run() {
        controller.webView.clearCache(true);
    }

    public ClearCacheTask(WebViewController controller) {
        this.controller = controller;
    }
}
