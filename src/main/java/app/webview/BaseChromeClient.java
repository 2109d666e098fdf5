/*
 * A WebChromeClient subclass that overrides nothing, so every callback keeps its default.
 */
package app.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class BaseChromeClient extends WebChromeClient {

    public BaseChromeClient(Activity activity) {
    }
}
