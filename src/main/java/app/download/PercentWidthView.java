/*
 * Sizes a view to a percentage of a given parent width, applying it at construction and on each
 * setPercent call.
 */
package app.download;

import android.view.View;
import android.widget.RelativeLayout;

public class PercentWidthView {
    public View view;
    public int percent;
    public int parentWidth;

    public PercentWidthView(View view, int percent, int parentWidth) {
        this.view = view;
        this.percent = percent;
        this.parentWidth = parentWidth;
        setPercent(percent);
    }

    /**
     * Sets the view's width to the given percentage of the parent width.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        // The cast requires RelativeLayout params; any other kind throws ClassCastException.
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        float scale = this.percent / 100.0f;
        // The cast truncates: 33 percent of 1000 gives 330, and 33 percent of 999 gives 329.67,
        // stored as 329.
        int width = (int) (scale * parentWidth);
        viewLayoutParams.width = width;
        view.setLayoutParams(viewLayoutParams);
    }
}
