/*
 * Stand-in for the support library's NotificationCompat.BigTextStyle (shrinker name b.f.e.h).
 */
package b.f.e;

import android.app.Notification;

public class h extends Notification.BigTextStyle {

    public h b(CharSequence text) {
        bigText(text);
        return this;
    }
}
