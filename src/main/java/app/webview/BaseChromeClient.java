package app.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class BaseChromeClient extends WebChromeClient {

    public final Activity owner;

    public BaseChromeClient(Activity owner) {
        this.owner = owner;
    }
}
