/*
 * Stand-in for the support library's NotificationCompat.BigPictureStyle (shrinker name b.f.e.g):
 * d the picture, e the large icon of the expanded view, f whether e was set.
 */
package b.f.e;

import android.app.Notification;
import android.graphics.Bitmap;

public class g extends Notification.BigPictureStyle {
    public Bitmap d;
    public Bitmap e;
    public boolean f;

    public g b(CharSequence summary) {
        setSummaryText(summary);
        return this;
    }
}
