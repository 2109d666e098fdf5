package com.britera.android.firebase.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import b.d.a_2;
import b.f.e.g;
import b.f.e.h;
import b.f.e.i;

import c.b.a.a.c.n.n;
import c.b.b.i.c_2;
import c.b.b.i.e;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.britera.android.R;
import com.britera.android.SchemeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(c_2 remoteMessage) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            if (remoteMessage.d == null && e.h(remoteMessage.b)) {
                remoteMessage.d = new c_2.a_2(remoteMessage.b, null);
            }

            c_2.a_2 notification = remoteMessage.d;

            // Collect the string data entries of the message, skipping the reserved keys
            if (remoteMessage.c_4 == null) {
                Bundle bundle = remoteMessage.b;
                a_2<String, String> dataMap = new a_2<>();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        String stringValue = (String) value;
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                                && !key.equals("message_type") && !key.equals("collapse_key")) {
                            dataMap.put(key, stringValue);
                        }
                    }
                }
                remoteMessage.c_4 = dataMap;
            }

            Map<String, String> data = remoteMessage.c_4;

            String channel = "defaultChannel";
            if (data.containsKey("channel")) {
                channel = data.get("channel");
            }

            int icon;
            if (Build.VERSION.SDK_INT >= 21) {
                icon = R.mipmap.ic_notification;
            } else {
                icon = R.mipmap.ic_launcher;
            }
            i builder = new i(this, channel);
            builder.u.icon = icon;
            if (Build.VERSION.SDK_INT >= 21) {
                if (channel.equals("alert")) {
                    builder.n = a.a.a.a.a_2.x(getResources(), R.color.alertNotification, getTheme());
                } else {
                    builder.n = a.a.a.a.a_2.x(getResources(), R.color.informationNotification, getTheme());
                }
            }

            if (data.containsKey("cancelAllNotification")) {
                notificationManager.cancelAll();
            }

            if (data.containsKey("cancelNotification")) {
                notificationManager.cancel(Integer.parseInt(data.get("cancelNotification")));
            }

            if (!data.containsKey("noDisplay")) {

                // Drop the notification if its expiration time has already passed
                if (data.containsKey("expiration")) {
                    long expiration = (Long.parseLong(data.get("expiration")) * 1000) - System.currentTimeMillis();
                    if (expiration <= 0) {
                        return;
                    }
                    builder.s = expiration;
                }

                // Build notification
                if (data.containsKey("title")) {
                    builder.e(data.get("title"));
                } else if (notification != null && notification.a != null) {
                    builder.e(notification.a);
                }
                if (data.containsKey("body")) {
                    builder.d(data.get("body"));
                } else if (notification != null && notification.b != null) {
                    builder.d(notification.b);
                }
                if (data.containsKey("largeIcon")) {
                    try {
                        builder.f(loadBitmap(data.get("largeIcon")));
                    } catch (IOException e) {
                        Log.e("BITMAP", "Large icon error", e);
                        e.printStackTrace();
                    }
                }
                if (data.containsKey("number")) {
                    builder.h = Integer.valueOf(data.get("number"));
                }

                // By default, tapping the notification dismisses it
                if (data.containsKey("autoCancel")) {
                    builder.c(Boolean.parseBoolean(data.get("autoCancel")));
                } else {
                    builder.c(true);
                }

                // Big text with -more- feature
                if (data.containsKey("bigText")) {
                    h bigTextStyle = new h();
                    bigTextStyle.b(data.get("bigText"));
                    builder.h(bigTextStyle);
                }

                // Regular picture and/or custom big body with -more- feature
                if (data.containsKey("bigPicture")) {
                    try {
                        g bigPictureStyle = new g();
                        bigPictureStyle.d = loadBitmap(data.get("bigPicture"));
                        try {
                            if (data.containsKey("bigLargeIcon")) {
                                String bigLargeIcon = data.get("bigLargeIcon");
                                if (bigLargeIcon.isEmpty()) {
                                    bigPictureStyle.e = null;
                                } else {
                                    bigPictureStyle.e = loadBitmap(bigLargeIcon);
                                }
                                bigPictureStyle.f = true;
                            }
                        } catch (IOException e) {
                            Log.e("BITMAP", "Big large icon error", e);
                            e.printStackTrace();
                        }
                        if (data.containsKey("bigBody")) {
                            String bigBody = data.get("bigBody");
                            if (bigBody != null) {
                                bigPictureStyle.b(bigBody);
                            }
                        } else if (data.containsKey("body")) {
                            bigPictureStyle.b(data.get("body"));
                        } else if (notification != null && notification.b != null) {
                            bigPictureStyle.b(notification.b);
                        }
                        builder.h(bigPictureStyle);
                    } catch (IOException e) {
                        Log.e("BITMAP", "Big picture error", e);
                        e.printStackTrace();
                    }
                }

                // By default, => should open the app
                Intent notificationIntent = new Intent(this, SchemeActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.setAction(Intent.ACTION_VIEW);
                String url;
                if (data.containsKey("targetUrl")) {
                    url = data.get("targetUrl");
                } else {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                    int stringRes = n.u(sharedPref);
                    url = getResources().getString(stringRes);
                }
                notificationIntent.setData(Uri.parse(url));
                builder.f = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                // Make sound and blink the color of accent
                if (data.containsKey("sound") && data.get("sound").equals("true")) {
                    builder.g(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    builder.u.vibrate = new long[]{1000, 1000, 1000, 1000, 1000};
                    int accentColor = a.a.a.a.a_2.x(getResources(), R.color.colorAccent, getTheme());
                    builder.u.ledARGB = accentColor;
                    builder.u.ledOnMS = 3000;
                    builder.u.ledOffMS = 3000;
                    builder.u.flags = builder.u.flags & ~Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_SHOW_LIGHTS;
                }

                Notification b = builder.a();

                long time = System.nanoTime();

                int id;
                if (data.containsKey("id")) {
                    id = Integer.parseInt(data.get("id"));
                } else {
                    id = (int) time % (Integer.MAX_VALUE - 50) + 50;
                }

                Log.e("Notif ID", "id=" + id + ";nanoTime=" + time + ";");

                notificationManager.notify(id, b);
            }

        }
    }

    public final Bitmap loadBitmap(String link) throws IOException {
        Bitmap cachedBitmap = bitmapCache.get(link);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();

        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] data = new byte[40*4096];
        int count;
        while((count = input.read(data, 0, data.length)) != -1) {
            content.write(data, 0, count);
        }
        content.flush();
        data = content.toByteArray();

        Bitmap bitmap = null;
        {
            c.c.a.e.a_2 decoder;
            decoder = new c.c.a.e.a_2();
            // read GIF header information
            decoder.a = 0;
            decoder.z = 0;
            decoder.y = -1;
            decoder.u = new ArrayList<>();
            decoder.f = null;
            if (data != null)
            {
                decoder.l = ByteBuffer.wrap(data);
                decoder.l.rewind();
                decoder.l.order(ByteOrder.LITTLE_ENDIAN);
                String id = "";
                for (int i = 0; i < 6; i++)
                {
                    id += (char) decoder.b();
                }
                if (!id.startsWith("GIF"))
                {
                    decoder.a = 1;
                } else
                {
                    // get screen dimensions
                    decoder.b = decoder.e();
                    decoder.c = decoder.e();
                    // get color flags
                    int packed = decoder.b();
                    decoder.d = (packed & 0x80) != 0; // global color table flag
                    decoder.e = 2 << (packed & 0x07); // global color table size
                    decoder.h = decoder.b(); // background color index
                    decoder.b(); // pixel aspect ratio
                    if (decoder.b <= 0 || decoder.c <= 0
                            || (long) decoder.b * decoder.c > Integer.MAX_VALUE)
                    {
                        decoder.a = 1;
                    } else
                    {
                        try
                        {
                            decoder.r = new byte[decoder.b * decoder.c];
                            decoder.s = new int[decoder.b * decoder.c];
                            decoder.t = new int[decoder.b * decoder.c];
                            decoder.w = Bitmap.createBitmap(decoder.b, decoder.c,
                                    Bitmap.Config.RGB_565);
                            decoder.x = Bitmap.createBitmap(decoder.b, decoder.c,
                                    Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e)
                        {
                            decoder.r = null;
                            decoder.s = null;
                            decoder.t = null;
                            decoder.w = null;
                            decoder.x = null;
                            decoder.a = 1;
                        }
                    }

                    // read GCT
                    if (decoder.d && !decoder.a())
                    {
                        decoder.f = decoder.d(decoder.e);
                        if (decoder.f != null && decoder.h >= 0 && decoder.h < decoder.f.length)
                        {
                            decoder.i = decoder.f[decoder.h];
                        }
                    }
                }
                if (!decoder.a())
                {
                    // Main decode loop
                    boolean done = false;
                    while (!done && !decoder.a())
                    {
                        int code = decoder.b();
                        int packed;
                        switch (code)
                        {

                            case 0x2C: // image separator
                                // (sub)image position & size
                                decoder.v.a = decoder.e();
                                decoder.v.b = decoder.e();
                                decoder.v.c = decoder.e();
                                decoder.v.d = decoder.e();
                                if (decoder.v.a < 0 || decoder.v.b < 0 || decoder.v.c < 0 || decoder.v.d < 0
                                        || decoder.v.a + decoder.v.c > decoder.b
                                        || decoder.v.b + decoder.v.d > decoder.c)
                                {
                                    decoder.a = 1;
                                    break;
                                }
                                packed = decoder.b();
                                decoder.j = (packed & 0x80) != 0; // local color table flag
                                decoder.k = (int) Math.pow(2, (packed & 0x07) + 1);
                                decoder.v.e = (packed & 0x40) != 0; // interlace flag
                                if (decoder.j) {
                                    decoder.v.k = decoder.d(decoder.k);
                                } else {
                                    decoder.v.k = null;
                                }
                                decoder.v.j = decoder.l.position();
                                decoder.b();
                                decoder.f();
                                if (decoder.a()) break;
                                decoder.z++;
                                decoder.u.add(decoder.v);
                                break;

                            case 0x21: // extension
                                code = decoder.b();
                                switch (code)
                                {
                                    case 0xf9: // graphics control extension
                                        decoder.v = new c.c.a.e.a_2.b_2(null);
                                        decoder.b(); // block size
                                        packed = decoder.b();
                                        // 4-6 : disposal
                                        decoder.v.g = (packed & 0x1C) >> 2;
                                        if (decoder.v.g == 0)
                                        {
                                            decoder.v.g = 1;
                                        }
                                        decoder.v.f = (packed & 0x01) != 0; // transparency
                                        decoder.v.i = decoder.e() * 10; // delay
                                        decoder.v.h = decoder.b(); // transparent color index
                                        decoder.b();
                                        break;

                                    case 0xff: // application extension
                                        decoder.c();
                                        String app = "";
                                        for (int i = 0; i < 11; i++)
                                        {
                                            app += (char) decoder.m[i];
                                        }
                                        if (app.equals("NETSCAPE2.0"))
                                        {
                                            do
                                            {
                                                decoder.c();
                                                byte[] block = decoder.m;
                                                if (block[0] == 1)
                                                {
                                                    // loop count sub-block
                                                    byte b1 = block[1];
                                                    byte b2 = block[2];
                                                }
                                            } while ((decoder.n > 0) && !decoder.a());
                                        } else
                                        {
                                            // don't care
                                            decoder.f();
                                        }
                                        break;

                                    default: // uninteresting extension
                                        decoder.f();
                                        break;
                                }
                                break;

                            case 0x3b: // terminator
                                done = true;
                                break;
                            case 0x00: // bad byte
                            default:
                                decoder.a = 1;
                        }
                    }
                    if (decoder.z < 0)
                    {
                        decoder.a = 1;
                    }
                }
            }
            else
            {
                decoder.a = 2;
            }

            int repeatedFrames = decoder.z / 2;
            for (int i = 0; i < repeatedFrames; i++) {
                c.c.a.e.a_2.b_2 prevFrame = null;
                // get next frame
                if (decoder.z > 0) {
                    decoder.y = (decoder.y + 1) % decoder.z;
                }
                if (decoder.z <= 0 || decoder.y < 0 || decoder.x == null) {
                    bitmap = null;
                    continue;
                }
                c.c.a.e.a_2.b_2 frame = decoder.u.get(decoder.y);
                if (frame.k == null) {
                    decoder.g = decoder.f;
                } else {
                    decoder.g = frame.k;
                    if (decoder.h == frame.h) {
                        decoder.i = 0;
                    }
                }
                int previouspix = 0;
                if (decoder.g == null) {
                    decoder.a = 1;
                    bitmap = null;
                    continue;
                }
                boolean transparentIndexValid = frame.f && frame.h >= 0 && frame.h < decoder.g.length;
                if (transparentIndexValid) {
                    previouspix = decoder.g[frame.h];
                    decoder.g[frame.h] = 0;
                }
                // set the frame and previous frame
                c.c.a.e.a_2.b_2 current = decoder.u.get(decoder.y);
                if (decoder.y - 1 >= 0) {
                    prevFrame = decoder.u.get(decoder.y - 1);
                }
                // prepare frame
                int[] tmp = decoder.s;
                if (prevFrame != null && prevFrame.g > 0) {
                    if (prevFrame.g == 1) {
                        if (decoder.x != null) {
                            decoder.x.getPixels(tmp, 0, decoder.b, 0, 0, decoder.b, decoder.c);
                        }
                    }
                    if (prevFrame.g == 2) {
                        int fillColor = !current.f ? decoder.i : 0;
                        for (int y = 0; y < prevFrame.d; y++) {
                            int readpos = (prevFrame.a) + ((prevFrame.b + y) * decoder.b);
                            int tocopy = prevFrame.c;
                            for (int x = 0; x < tocopy; x++) {
                                tmp[readpos++] = fillColor;
                            }
                        }
                    }
                    if (prevFrame.g == 3) {
                        if (decoder.w != null) {
                            decoder.w.getPixels(tmp, 0, decoder.b, 0, 0, decoder.b, decoder.c);
                        }
                    }
                }
                // decode pixel data

                byte[] tempPixels = decoder.r;
                if (current != null) {
                    decoder.l.position(current.j);
                }
                int dataSize;
                int clear;
                int npix;
                int iw;
                int ih;
                if (current == null) {
                    iw = decoder.b;
                    ih = decoder.c;
                } else {
                    iw = current.c;
                    ih = current.d;
                }
                npix = iw * ih;

                if (tempPixels == null || tempPixels.length < npix) {
                    // create new pixel array
                    tempPixels = new byte[npix];
                }
                if (decoder.o == null) {
                    decoder.o = new short[4096];
                }
                if (decoder.p == null) {
                    decoder.p = new byte[4096];
                }
                if (decoder.q == null) {
                    decoder.q = new byte[4097];
                }
                // Initialize GIF data stream decoder.
                dataSize = decoder.b();
                if (dataSize < 0 || dataSize > 11) {
                    if (transparentIndexValid) {
                        decoder.g[frame.h] = previouspix;
                    }
                    decoder.a = 1;
                    bitmap = null;
                    continue;
                }

                int block;
                int available;
                int code;
                int codeMask;
                int codeSize;
                clear = 1 << dataSize;
                int end_of_information = clear + 1;
                available = clear + 2;
                int oldCode = -1;
                codeSize = dataSize + 1;
                codeMask = (1 << codeSize) - 1;
                for (code = 0; code < clear; code++) {
                    decoder.o[code] = 0;
                    decoder.p[code] = (byte) code;
                }
                int block_position = 0;
                int bits = 0;
                int first = 0;
                int top = 0;
                int pi = 0;
                int datum = 0;
                int blockCount = 0;
                for (block = 0; block < npix; ) {
                    if (top == 0) {
                        if (bits < codeSize) {
                            // Load bytes until there are enough bits for a code.
                            if (blockCount == 0) {
                                // Read a new data block.
                                blockCount = decoder.c();
                                if (blockCount <= 0) {
                                    break;
                                }
                                block_position = 0;
                            }
                            datum += (decoder.m[block_position] & 0xff) << bits;
                            bits += 8;
                            block_position++;
                            blockCount--;
                            continue;
                        }
                        // Get the next code.
                        code = datum & codeMask;
                        datum >>= codeSize;
                        bits -= codeSize;

                        // Interpret the code
                        if ((code > available) || (code == end_of_information)) {
                            break;
                        }
                        if (code == clear) {
                            // Reset decoder.
                            codeSize = dataSize + 1;
                            codeMask = (1 << codeSize) - 1;
                            available = clear + 2;
                            oldCode = -1;
                            continue;
                        }
                        if (oldCode == -1) {
                            decoder.q[top++] = decoder.p[code];
                            oldCode = code;
                            first = code;
                            continue;
                        }
                        int inCode = code;
                        if (code == available) {
                            decoder.q[top++] = (byte) first;
                            code = oldCode;
                        }
                        while (code > clear) {
                            decoder.q[top++] = decoder.p[code];
                            code = decoder.o[code];
                        }
                        first = ((int) decoder.p[code]) & 0xff;
                        // Add a new string to the string table,
                        if (available >= 4096) {
                            break;
                        }
                        decoder.q[top++] = (byte) first;
                        decoder.o[available] = (short) oldCode;
                        decoder.p[available] = (byte) first;
                        available++;
                        if (((available & codeMask) == 0) && (available < 4096)) {
                            codeSize++;
                            codeMask += available;
                        }
                        oldCode = inCode;
                    }
                    // Pop a pixel off the pixel stack.
                    top--;
                    tempPixels[pi++] = decoder.q[top];
                    block++;
                }
                for (int missing = pi; missing < npix; missing++) {
                    tempPixels[missing] = 0; // clear missing pixels
                }
                // transfer pixel data to image
                int inc = 8;
                int pass = 1;
                int line = 0;
                for (int row = 0; row < current.d; row++) {

                    int y = row;
                    if (current.e) {
                        if (line >= current.d) {
                            pass++;
                            switch (pass) {
                                case 2:
                                    line = 4;
                                    break;
                                case 3:
                                    line = 2;
                                    inc = 4;
                                    break;
                                case 4:
                                    line = 1;
                                    inc = 2;
                                    break;
                            }
                        }
                        y = line;
                        line += inc;
                    }
                    y += current.b;
                    if (y < decoder.c) {
                        int k = y * decoder.b;
                        int dx = k + current.a; // start of line in dest
                        int dlim = dx + current.c; // end of dest line
                        if ((k + decoder.b) < dlim) {
                            dlim = k + decoder.b; // past dest edge
                        }
                        int sx = row * current.c; // start of line in source
                        int color_position;
                        while (dx < dlim) {
                            // map color and insert in destination
                            int position;
                            position = ((int) decoder.r[sx++]) & 0xff;
                            color_position = position < decoder.g.length ? decoder.g[position] : 0;
                            if (color_position != 0) {
                                tmp[dx] = color_position;
                            }
                            dx++;
                        }
                    }
                }

                decoder.x.getPixels(decoder.t, 0, decoder.b, 0, 0, decoder.b, decoder.c);
                decoder.w.setPixels(decoder.t, 0, decoder.b, 0, 0, decoder.b, decoder.c);
                decoder.x.setPixels(tmp, 0, decoder.b, 0, 0, decoder.b, decoder.c);
                if (transparentIndexValid) {
                    decoder.g[frame.h] = previouspix;
                }
                bitmap = decoder.x;
            }
        }

        if (bitmap == null) {
            // not decodable as a GIF: fall back to the platform decoder
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (bitmap == null) {
            throw new IOException("Null frame for " + link);
        }
        bitmapCache.put(link, bitmap);
        return bitmap;
    }
}
