/*
 * Advances the hosting activity's progressHelper on each page progress event and ignores the
 * reported progress value.
 */
package app.webview;

import android.app.Activity;
import android.webkit.WebView;

import app.BaseWebActivity;

import com.britera.android.BriteraWebViewActivity;

public class ProgressChromeClient extends BaseChromeClient {

    public BaseWebActivity activity;

    /**
     * Integer division makes the steps shrink: from 0 the bar reads 12, then 23, then 32. It stops
     * at 93, where (100-93)/8 is 0.
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
        // move the bar an eighth of the remaining way on every progress event
        int partial = (100 - ((BriteraWebViewActivity) this.activity).progressHelper.percent) / 8;
        ((BriteraWebViewActivity) this.activity).progressHelper.setPercent(((BriteraWebViewActivity) this.activity).progressHelper.percent + partial);
    }

    public ProgressChromeClient(BaseWebActivity activity) {
        super((Activity) activity);
        this.activity = activity;
    }
}
