/*
 * Stand-in for the support library's NotificationCompat.Builder (shrinker name b.f.e.i): u the
 * notification being built, n colour, s timeout in ms, h number, f content intent; a() builds an
 * android.app.Notification with all that was set.
 */
package b.f.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class i {
    public Notification u = new Notification();
    public int n;
    public long s;
    public int h;
    public PendingIntent f;

    public final Context context;
    public final String channelId;
    public CharSequence title;
    public CharSequence text;
    public Bitmap largeIcon;
    public Notification.Style style;

    public i(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Title, text and the other setters here store values unchanged, unlike the support library's
     * builder, which cuts any character sequence it is given to at most 5120 characters.
     */
    public i e(CharSequence title) {
        this.title = title;
        return this;
    }

    public i d(CharSequence text) {
        this.text = text;
        return this;
    }

    public i f(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public i c(boolean autoCancel) {
        u.flags = autoCancel ? u.flags | Notification.FLAG_AUTO_CANCEL : u.flags & ~Notification.FLAG_AUTO_CANCEL;
        return this;
    }

    public i g(Uri sound) {
        u.sound = sound;
        return this;
    }

    public i h(Notification.Style style) {
        this.style = style;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId).setTimeoutAfter(s)
                : new Notification.Builder(context);
        if (style instanceof g) {
            g picture = (g) style;
            picture.bigPicture(picture.d);
            if (picture.f) {
                picture.bigLargeIcon(picture.e);
            }
        }
        Notification notification = builder.setSmallIcon(u.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setColor(n)
                .setNumber(h)
                .setContentIntent(f)
                .setStyle(style)
                .build();
        // Only icon, sound, vibrate, lights and flags are carried over from u in this stub, unlike
        // the support library, whose build also copies fields such as when, defaults and the
        // delete intent.
        notification.sound = u.sound;
        notification.vibrate = u.vibrate;
        notification.ledARGB = u.ledARGB;
        notification.ledOnMS = u.ledOnMS;
        notification.ledOffMS = u.ledOffMS;
        notification.flags |= u.flags;
        return notification;
    }
}
