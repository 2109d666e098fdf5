/*
 * Turns incoming push messages into system notifications, using the message's string data entries
 * as control keys. onMessageReceived builds a key/value map from the message bundle once and
 * stores it on the message. It then reads control keys to cancel notifications, drop expired ones,
 * set text, styles, sound and the tap target, and finally posts the result under an explicit or
 * time-derived id. Every image key goes through loadBitmap, which downloads the URL, tries an
 * inline GIF decoder that composes frames into a bitmap, falls back to BitmapFactory, and keeps
 * successful results in bitmapCache for the life of the service instance.
 */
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

import app.AppHelpers;
import app.gif.GifDecoder;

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

    /**
     * Maps each image URL to its decoded bitmap; entries are never removed, so the map grows with
     * every distinct URL seen while this service instance lives.
     */
    public Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(c_2 remoteMessage) {

        // Without a NotificationManager nothing is done at all, not even the cancel keys.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            // When d is null and e.h accepts the bundle b, d is filled from b here, so the title
            // and body fallbacks below can read d.a and d.b; otherwise d may stay null and those
            // fallbacks are skipped.
            if (remoteMessage.d == null && e.h(remoteMessage.b)) {
                remoteMessage.d = new c_2.a_2(remoteMessage.b, null);
            }

            c_2.a_2 notification = remoteMessage.d;

            // Collect the string data entries of the message, skipping the reserved keys
            if (remoteMessage.c_4 == null) {
                // The map is built only once per message and stored in c_4, so later reads of c_4
                // return the same entries without rescanning the bundle.
                Bundle bundle = remoteMessage.b;
                a_2<String, String> dataMap = new a_2<>();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    // Non-string values are dropped, so every value read below is a String.
                    if (value instanceof String) {
                        String stringValue = (String) value;
                        // Keys with the google. or gcm. prefix and the three exact names never
                        // reach the map, so they can never act as control keys below.
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                                && !key.equals("message_type") && !key.equals("collapse_key")) {
                            dataMap.put(key, stringValue);
                        }
                    }
                }
                remoteMessage.c_4 = dataMap;
            }

            Map<String, String> data = remoteMessage.c_4;

            // The channel value is handed to the builder constructor and, on Lollipop and later,
            // also picks the colour resource: alert selects alertNotification, any other value
            // selects informationNotification.
            String channel = "defaultChannel";
            if (data.containsKey("channel")) {
                channel = data.get("channel");
            }

            int icon;
            // The ic_notification mipmap is used from Lollipop on and the launcher icon before it;
            // the chosen id is written to builder.u.icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = R.mipmap.ic_notification;
            } else {
                icon = R.mipmap.ic_launcher;
            }
            i builder = new i(this, channel);
            builder.u.icon = icon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (channel.equals("alert")) {
                    builder.n = a.a.a.a.a_2.x(getResources(), R.color.alertNotification, getTheme());
                } else {
                    builder.n = a.a.a.a.a_2.x(getResources(), R.color.informationNotification, getTheme());
                }
            }

            // Both cancel keys act before the noDisplay check, so a message carrying noDisplay can
            // still clear notifications; cancelAll runs first, so a cancelNotification id in the
            // same message finds nothing left to cancel.
            if (data.containsKey("cancelAllNotification")) {
                notificationManager.cancelAll();
            }

            if (data.containsKey("cancelNotification")) {
                // The value must parse as an int; otherwise a NumberFormatException leaves
                // onMessageReceived and nothing is posted.
                notificationManager.cancel(Integer.parseInt(data.get("cancelNotification")));
            }

            // Only the presence of noDisplay matters: even noDisplay=false suppresses posting.
            if (!data.containsKey("noDisplay")) {

                // Drop the notification if its expiration time has already passed
                if (data.containsKey("expiration")) {
                    // expiration is read as epoch seconds, scaled to milliseconds and turned into
                    // time remaining; a value 60 seconds after now gives 60000, stored in
                    // builder.s, while a value at or before now returns without posting.
                    long expiration = (Long.parseLong(data.get("expiration")) * 1000) - System.currentTimeMillis();
                    if (expiration <= 0) {
                        return;
                    }
                    builder.s = expiration;
                }

                // Build notification
                if (data.containsKey("title")) {
                    // Data keys take precedence: title from data, else d.a, else no title is set.
                    builder.e(data.get("title"));
                } else if (notification != null && notification.a != null) {
                    builder.e(notification.a);
                }
                // Body follows the same order: data body, else d.b, else none.
                if (data.containsKey("body")) {
                    builder.d(data.get("body"));
                } else if (notification != null && notification.b != null) {
                    builder.d(notification.b);
                }
                if (data.containsKey("largeIcon")) {
                    // A failed large icon download, including a malformed URL, is only logged; the
                    // notification is still posted without it.
                    try {
                        builder.f(loadBitmap(data.get("largeIcon")));
                    } catch (IOException e) {
                        Log.e("BITMAP", "Large icon error", e);
                        e.printStackTrace();
                    }
                }
                if (data.containsKey("number")) {
                    // Integer.valueOf also throws NumberFormatException on non-numeric input,
                    // leaving the message unposted.
                    builder.h = Integer.valueOf(data.get("number"));
                }

                // By default, tapping the notification dismisses it
                if (data.containsKey("autoCancel")) {
                    // Boolean.parseBoolean yields true only for true in any letter case, so values
                    // such as yes or 1 turn auto-cancel off.
                    builder.c(Boolean.parseBoolean(data.get("autoCancel")));
                } else {
                    builder.c(true);
                }

                // Big text with -more- feature
                if (data.containsKey("bigText")) {
                    // When both bigText and bigPicture are present, both are passed to builder.h
                    // and the picture style is passed last.
                    h bigTextStyle = new h();
                    bigTextStyle.b(data.get("bigText"));
                    builder.h(bigTextStyle);
                }

                // Regular picture and/or custom big body with -more- feature
                if (data.containsKey("bigPicture")) {
                    // A failure loading bigPicture aborts the whole style, but a failure on
                    // bigLargeIcon is caught inside and only logged, so the picture style is still
                    // applied.
                    try {
                        g bigPictureStyle = new g();
                        bigPictureStyle.d = loadBitmap(data.get("bigPicture"));
                        try {
                            if (data.containsKey("bigLargeIcon")) {
                                String bigLargeIcon = data.get("bigLargeIcon");
                                // An empty bigLargeIcon stores null in e instead of downloading;
                                // in both cases f is set to true, while an absent key leaves e and
                                // f untouched.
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
                        // Summary text order is bigBody if present and non-null, otherwise body,
                        // otherwise d.b; a bigBody key whose value is null adds no summary and
                        // does not fall back.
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
                // CLEAR_TASK together with NEW_TASK clears the target task before SchemeActivity
                // starts, so a tap opens a fresh stack rather than returning to an existing one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.setAction(Intent.ACTION_VIEW);
                String url;
                // Without targetUrl the tap URL comes from a string resource whose id
                // AppHelpers.savedCountryUrlRes picks from the default shared preferences.
                if (data.containsKey("targetUrl")) {
                    url = data.get("targetUrl");
                } else {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                    int stringRes = AppHelpers.savedCountryUrlRes(sharedPref);
                    url = getResources().getString(stringRes);
                }
                notificationIntent.setData(Uri.parse(url));
                // All notifications use request code 0; PendingIntent matching compares action,
                // data and component, so notifications with different URLs keep distinct intents
                // while those with the same URL share one.
                builder.f = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                // Make sound and blink the color of accent
                if (data.containsKey("sound") && data.get("sound").equals("true")) {
                    builder.g(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    builder.u.vibrate = new long[]{1000, 1000, 1000, 1000, 1000};
                    int accentColor = a.a.a.a.a_2.x(getResources(), R.color.colorAccent, getTheme());
                    builder.u.ledARGB = accentColor;
                    builder.u.ledOnMS = 3000;
                    builder.u.ledOffMS = 3000;
                    builder.u.flags |= Notification.FLAG_SHOW_LIGHTS;
                }

                // The notification is assembled only after every data key has been applied; the id
                // is chosen afterwards because it does not affect the content.
                Notification builtNotification = builder.a();

                long time = System.nanoTime();

                int id;
                if (data.containsKey("id")) {
                    id = Integer.parseInt(data.get("id"));
                } else {
                    // Without an id, the nanoTime reading is reduced modulo Integer.MAX_VALUE − 50
                    // = 2147483597 and shifted by 50, so a non-negative time gives an id from 50
                    // to Integer.MAX_VALUE − 1; e.g. time 2147483600 gives 3 + 50 = 53. The cast
                    // cannot lose bits because the remainder fits in an int.
                    id = (int) (time % (Integer.MAX_VALUE - 50)) + 50;
                }

                Log.e("Notif ID", "id=" + id + ";nanoTime=" + time + ";");

                // Posting under an id already in use replaces that notification, which is how an
                // explicit id lets a sender update a specific one or later remove it with
                // cancelNotification.
                notificationManager.notify(id, builtNotification);
            }

        }
    }

    /**
     * Returns a bitmap for link, consulting bitmapCache first so a URL is downloaded once per
     * service instance. The whole response body is buffered in memory and parsed as a GIF whose
     * frames are composed into decoder.frameBitmap; if that yields nothing, BitmapFactory decodes
     * the same bytes. Network failures, a malformed URL, or bytes neither path can decode all
     * reach the caller as IOException.
     */
    public final Bitmap loadBitmap(String link) throws IOException {
        Bitmap cachedBitmap = bitmapCache.get(link);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        // A failing response makes getInputStream throw, and that IOException goes straight to the
        // caller.
        InputStream input = connection.getInputStream();

        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] data = new byte[40*4096];
        int count;
        // The finally closes the stream and disconnects even when a read throws midway.
        try {
            while((count = input.read(data, 0, data.length)) != -1) {
                content.write(data, 0, count);
            }
        } finally {
            input.close();
            connection.disconnect();
        }
        content.flush();
        // data now holds the complete download instead of the read buffer, and every later step,
        // including the BitmapFactory fallback, reads this array.
        data = content.toByteArray();

        Bitmap bitmap = null;
        {
            // Decoder state is reset by hand before parsing: status OK, no frames, and index −1 so
            // the first advance below lands on frame 0.
            GifDecoder decoder = new GifDecoder();
            // read GIF header information
            decoder.status = GifDecoder.STATUS_OK;
            decoder.frameCount = 0;
            decoder.currentFrameIndex = -1;
            decoder.frames = new ArrayList<>();
            decoder.globalColorTable = null;
            if (data != null)
            {
                decoder.rawData = ByteBuffer.wrap(data);
                decoder.rawData.rewind();
                decoder.rawData.order(ByteOrder.LITTLE_ENDIAN);
                // Per the GIF format the first six bytes are signature and version; only the GIF
                // prefix is checked, so both 87a and 89a pass, and any other file is marked a
                // format error and left for BitmapFactory.
                String id = "";
                for (int i = 0; i < 6; i++)
                {
                    id += (char) decoder.readByte();
                }
                if (!id.startsWith("GIF"))
                {
                    decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                } else
                {
                    // get screen dimensions
                    decoder.width = decoder.readShort();
                    decoder.height = decoder.readShort();
                    // get color flags
                    int packed = decoder.readByte();
                    // In the screen descriptor's packed byte, the top bit flags a global colour
                    // table and the low three bits n give its size 2^(n+1), computed as 2 << n;
                    // e.g. n = 7 gives 256 entries.
                    decoder.hasGlobalColorTable = (packed & 0x80) != 0; // global color table flag
                    decoder.globalColorTableSize = 2 << (packed & 0x07); // global color table size
                    decoder.bgColorIndex = decoder.readByte(); // background color index
                    decoder.readByte(); // pixel aspect ratio
                    // The product is checked in long arithmetic so a pixel count that overflows
                    // int is rejected before arrays are sized from it; 65535 × 65535 is about 4.29
                    // billion and fails this test.
                    if (decoder.width <= 0 || decoder.height <= 0
                            || (long) decoder.width * decoder.height > Integer.MAX_VALUE)
                    {
                        decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                    } else
                    {
                        // Five screen-sized buffers are allocated up front and reused for every
                        // frame; on OutOfMemoryError all are dropped and the GIF path is
                        // abandoned, leaving the download to BitmapFactory.
                        try
                        {
                            decoder.pixels = new byte[decoder.width * decoder.height];
                            decoder.framePixels = new int[decoder.width * decoder.height];
                            decoder.previousPixels = new int[decoder.width * decoder.height];
                            decoder.previousBitmap = Bitmap.createBitmap(decoder.width, decoder.height,
                                    Bitmap.Config.RGB_565);
                            decoder.frameBitmap = Bitmap.createBitmap(decoder.width, decoder.height,
                                    Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e)
                        {
                            decoder.pixels = null;
                            decoder.framePixels = null;
                            decoder.previousPixels = null;
                            decoder.previousBitmap = null;
                            decoder.frameBitmap = null;
                            decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                        }
                    }

                    // read GCT
                    if (decoder.hasGlobalColorTable && !decoder.hasError())
                    {
                        // The background colour is looked up only when the index lies inside the
                        // table, so a bad index leaves bgColor unchanged.
                        decoder.globalColorTable = decoder.readColorTable(decoder.globalColorTableSize);
                        if (decoder.globalColorTable != null && decoder.bgColorIndex >= 0 && decoder.bgColorIndex < decoder.globalColorTable.length)
                        {
                            decoder.bgColor = decoder.globalColorTable[decoder.bgColorIndex];
                        }
                    }
                }
                if (!decoder.hasError())
                {
                    // Main decode loop
                    boolean done = false;
                    // Blocks are read until the trailer byte or the first error; a zero byte or
                    // any unknown introducer ends the loop as a format error. Image data is only
                    // located here, not decoded.
                    while (!done && !decoder.hasError())
                    {
                        int code = decoder.readByte();
                        int packed;
                        switch (code)
                        {

                            case 0x2C: // image separator
                                // (sub)image position & size
                                decoder.currentFrame.x = decoder.readShort();
                                decoder.currentFrame.y = decoder.readShort();
                                decoder.currentFrame.width = decoder.readShort();
                                decoder.currentFrame.height = decoder.readShort();
                                // The sub-image must fit inside the logical screen because
                                // rendering writes straight into screen-sized arrays; e.g. x 10
                                // with width 100 on a 100-wide screen fails since 110 > 100.
                                if (decoder.currentFrame.x < 0 || decoder.currentFrame.y < 0 || decoder.currentFrame.width < 0 || decoder.currentFrame.height < 0
                                        || decoder.currentFrame.x + decoder.currentFrame.width > decoder.width
                                        || decoder.currentFrame.y + decoder.currentFrame.height > decoder.height)
                                {
                                    decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                                    break;
                                }
                                packed = decoder.readByte();
                                decoder.hasLocalColorTable = (packed & 0x80) != 0; // local color table flag
                                // 2^((packed & 7) + 1) equals the 2 << n form used for the global
                                // table; e.g. n = 1 gives 4 entries.
                                decoder.localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);
                                decoder.currentFrame.interlaced = (packed & 0x40) != 0; // interlace flag
                                if (decoder.hasLocalColorTable) {
                                    decoder.currentFrame.colorTable = decoder.readColorTable(decoder.localColorTableSize);
                                } else {
                                    decoder.currentFrame.colorTable = null;
                                }
                                // imageStart records the position of the LZW minimum code size
                                // byte; that byte and the data sub-blocks are then skipped, and
                                // the frame is decoded later by seeking back here.
                                decoder.currentFrame.imageStart = decoder.rawData.position();
                                decoder.readByte();
                                decoder.skipSubBlocks();
                                if (decoder.hasError()) break;
                                // A frame is counted only after its data was skipped without
                                // error.
                                decoder.frameCount++;
                                decoder.frames.add(decoder.currentFrame);
                                break;

                            case 0x21: // extension
                                code = decoder.readByte();
                                switch (code)
                                {
                                    case 0xf9: // graphics control extension
                                        // A frame object is created only here, so the image
                                        // descriptor that follows fills this object; each graphics
                                        // control extension therefore starts the next frame.
                                        decoder.currentFrame = new GifDecoder.GifFrame();
                                        decoder.readByte(); // block size
                                        packed = decoder.readByte();
                                        // 4-6 : disposal
                                        decoder.currentFrame.disposal = (packed & 0x1C) >> 2;
                                        if (decoder.currentFrame.disposal == 0)
                                        {
                                            decoder.currentFrame.disposal = 1;
                                        }
                                        decoder.currentFrame.hasTransparency = (packed & 0x01) != 0; // transparency
                                        // The delay is stored in hundredths of a second, so
                                        // multiplying by 10 gives milliseconds; 5 becomes 50.
                                        decoder.currentFrame.delay = decoder.readShort() * 10; // delay
                                        decoder.currentFrame.transparentIndex = decoder.readByte(); // transparent color index
                                        // This reads the block terminator that closes the
                                        // extension.
                                        decoder.readByte();
                                        break;

                                    case 0xff: // application extension
                                        // The first sub-block holds the 11-byte application
                                        // identifier, read character by character from block.
                                        decoder.readBlock();
                                        String app = "";
                                        for (int i = 0; i < 11; i++)
                                        {
                                            app += (char) decoder.block[i];
                                        }
                                        // For the looping extension the remaining sub-blocks are
                                        // read until one has size zero; data of any other
                                        // application is skipped.
                                        if (app.equals("NETSCAPE2.0"))
                                        {
                                            do
                                            {
                                                decoder.readBlock(); // the loop count sub-block is not used
                                            } while ((decoder.blockSize > 0) && !decoder.hasError());
                                        } else
                                        {
                                            // don't care
                                            decoder.skipSubBlocks();
                                        }
                                        break;

                                    default: // uninteresting extension
                                        decoder.skipSubBlocks();
                                        break;
                                }
                                break;

                            case 0x3b: // terminator
                                done = true;
                                break;
                            case 0x00: // bad byte
                            default:
                                decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                        }
                    }
                    if (decoder.frameCount < 0)
                    {
                        decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                    }
                }
            }
            else
            {
                decoder.status = 2;
            }

            // Only frameCount / 2 frames are composed, in order from frame 0, so a single-frame
            // GIF runs no pass and leaves bitmap null for the fallback, while 4 frames compose
            // frames 0 and 1 and return the canvas after frame 1.
            int repeatedFrames = decoder.frameCount / 2;
            for (int i = 0; i < repeatedFrames; i++) {
                GifDecoder.GifFrame prevFrame = null;
                // get next frame
                if (decoder.frameCount > 0) {
                    // currentFrameIndex starts at −1, so the first pass selects frame 0; the pass
                    // count keeps the index below frameCount, so the modulo never wraps here.
                    decoder.currentFrameIndex = (decoder.currentFrameIndex + 1) % decoder.frameCount;
                }
                // Without frames or without an allocated frameBitmap nothing can be drawn, so this
                // pass leaves bitmap null.
                if (decoder.frameCount <= 0 || decoder.currentFrameIndex < 0 || decoder.frameBitmap == null) {
                    bitmap = null;
                    continue;
                }
                GifDecoder.GifFrame frame = decoder.frames.get(decoder.currentFrameIndex);
                // A frame's local table takes precedence over the global one; with a local table
                // whose transparent index equals the background index, bgColor becomes 0, so
                // disposal fills write 0.
                if (frame.colorTable == null) {
                    decoder.activeColorTable = decoder.globalColorTable;
                } else {
                    decoder.activeColorTable = frame.colorTable;
                    if (decoder.bgColorIndex == frame.transparentIndex) {
                        decoder.bgColor = 0;
                    }
                }
                int savedTransparentColor = 0;
                // A frame with no usable table cannot map indices, so status becomes an error and
                // this pass yields no bitmap.
                if (decoder.activeColorTable == null) {
                    decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                    bitmap = null;
                    continue;
                }
                // The transparent entry is set to 0 for this frame only, because the table may be
                // the shared global one; the saved colour is put back after the frame and on the
                // early error exit. Pixels mapping to 0 are skipped later, leaving the canvas
                // underneath visible.
                boolean transparentIndexValid = frame.hasTransparency && frame.transparentIndex >= 0 && frame.transparentIndex < decoder.activeColorTable.length;
                if (transparentIndexValid) {
                    savedTransparentColor = decoder.activeColorTable[frame.transparentIndex];
                    decoder.activeColorTable[frame.transparentIndex] = 0;
                }
                // set the frame and previous frame
                GifDecoder.GifFrame current = decoder.frames.get(decoder.currentFrameIndex);
                // Disposal is driven by the frame just before this one in list order; frame 0 has
                // none, so the canvas starts from whatever framePixels already holds.
                if (decoder.currentFrameIndex - 1 >= 0) {
                    prevFrame = decoder.frames.get(decoder.currentFrameIndex - 1);
                }
                // prepare frame
                int[] canvas = decoder.framePixels;
                if (prevFrame != null && prevFrame.disposal > 0) {
                    // Disposal 1 keeps the last composed image by reloading the canvas from
                    // frameBitmap.
                    if (prevFrame.disposal == 1) {
                        if (decoder.frameBitmap != null) {
                            decoder.frameBitmap.getPixels(canvas, 0, decoder.width, 0, 0, decoder.width, decoder.height);
                        }
                    }
                    // Disposal 2 clears the previous frame's rectangle to bgColor, or to 0 when
                    // the current frame has transparency; e.g. a 2×3 rectangle at (4,1) on a
                    // 10-wide screen writes indices 14, 15, 24, 25, 34 and 35.
                    if (prevFrame.disposal == 2) {
                        int fillColor = !current.hasTransparency ? decoder.bgColor : 0;
                        for (int y = 0; y < prevFrame.height; y++) {
                            int writePosition = (prevFrame.x) + ((prevFrame.y + y) * decoder.width);
                            int tocopy = prevFrame.width;
                            for (int x = 0; x < tocopy; x++) {
                                canvas[writePosition++] = fillColor;
                            }
                        }
                    }
                    // Disposal 3 restores the composite that existed before the previous frame,
                    // which each pass saves in previousBitmap.
                    if (prevFrame.disposal == 3) {
                        if (decoder.previousBitmap != null) {
                            decoder.previousBitmap.getPixels(canvas, 0, decoder.width, 0, 0, decoder.width, decoder.height);
                        }
                    }
                }
                // decode pixel data

                byte[] tempPixels = decoder.pixels;
                if (current != null) {
                    // Seeking to imageStart puts the buffer on the minimum code size byte recorded
                    // during parsing.
                    decoder.rawData.position(current.imageStart);
                }
                int dataSize;
                int clear;
                int npix;
                int iw;
                int ih;
                if (current == null) {
                    iw = decoder.width;
                    ih = decoder.height;
                } else {
                    iw = current.width;
                    ih = current.height;
                }
                npix = iw * ih;

                // pixels is reused when it holds at least width × height of this frame; otherwise
                // a larger local array is allocated for this frame only.
                if (tempPixels == null || tempPixels.length < npix) {
                    // create new pixel array
                    tempPixels = new byte[npix];
                }
                // The LZW tables are allocated once and reused: 4096 entries cover every 12-bit
                // code, and the stack has one spare slot.
                if (decoder.prefix == null) {
                    decoder.prefix = new short[4096];
                }
                if (decoder.suffix == null) {
                    decoder.suffix = new byte[4096];
                }
                if (decoder.pixelStack == null) {
                    decoder.pixelStack = new byte[4097];
                }
                // Initialize GIF data stream decoder.
                dataSize = decoder.readByte();
                // The minimum code size must be 0 to 11 so the initial width dataSize + 1 stays
                // within 12 bits; otherwise the transparent entry is restored and this pass yields
                // no bitmap.
                if (dataSize < 0 || dataSize > 11) {
                    if (transparentIndexValid) {
                        decoder.activeColorTable[frame.transparentIndex] = savedTransparentColor;
                    }
                    decoder.status = GifDecoder.STATUS_FORMAT_ERROR;
                    bitmap = null;
                    continue;
                }

                int pixelCount;
                int available;
                int code;
                int codeMask;
                int codeSize;
                // For dataSize 8, clear is 256, end of information 257, the first free slot 258,
                // and codes start 9 bits wide with mask 511. Codes below clear are roots standing
                // for their own index.
                clear = 1 << dataSize;
                int endOfInformation = clear + 1;
                available = clear + 2;
                int oldCode = -1;
                codeSize = dataSize + 1;
                codeMask = (1 << codeSize) - 1;
                for (code = 0; code < clear; code++) {
                    decoder.prefix[code] = 0;
                    decoder.suffix[code] = (byte) code;
                }
                int blockPosition = 0;
                int bits = 0;
                int first = 0;
                int top = 0;
                int pi = 0;
                int datum = 0;
                int blockCount = 0;
                // Each iteration emits one pixel; a new code is read only when the pixel stack is
                // empty, so a long string is unwound over several iterations.
                for (pixelCount = 0; pixelCount < npix; ) {
                    if (top == 0) {
                        if (bits < codeSize) {
                            // Load bytes until there are enough bits for a code.
                            if (blockCount == 0) {
                                // Read a new data block.
                                blockCount = decoder.readBlock();
                                // A zero-size or missing block ends the data early; the remaining
                                // pixels are zero-filled after the loop.
                                if (blockCount <= 0) {
                                    break;
                                }
                                blockPosition = 0;
                            }
                            // Bytes enter datum above the bits already held, because GIF packs
                            // codes from the least significant bit; e.g. with 3 bits left, the
                            // next byte lands at bit 3.
                            datum += (decoder.block[blockPosition] & 0xff) << bits;
                            bits += 8;
                            blockPosition++;
                            blockCount--;
                            continue;
                        }
                        // Get the next code.
                        code = datum & codeMask;
                        datum >>= codeSize;
                        bits -= codeSize;

                        // Interpret the code
                        if ((code > available) || (code == endOfInformation)) {
                            break;
                        }
                        // A clear code restores the initial width and table size and forgets the
                        // previous code, so the next code is treated as a root.
                        if (code == clear) {
                            // Reset decoder.
                            codeSize = dataSize + 1;
                            codeMask = (1 << codeSize) - 1;
                            available = clear + 2;
                            oldCode = -1;
                            continue;
                        }
                        // The first code after a reset is a root: it is output directly and
                        // becomes both the previous code and the first character.
                        if (oldCode == -1) {
                            decoder.pixelStack[top++] = decoder.suffix[code];
                            oldCode = code;
                            first = code;
                            continue;
                        }
                        int inCode = code;
                        // A code equal to the next free slot is not in the table yet; it stands
                        // for the previous string plus its own first character, so first is pushed
                        // and unwinding continues from oldCode.
                        if (code == available) {
                            decoder.pixelStack[top++] = (byte) first;
                            code = oldCode;
                        }
                        // The string is unwound by following prefix links down to a root while
                        // pushing suffixes; the stack therefore holds it reversed, and popping
                        // restores the order.
                        while (code > clear) {
                            decoder.pixelStack[top++] = decoder.suffix[code];
                            code = decoder.prefix[code];
                        }
                        first = decoder.suffix[code] & 0xff;
                        // Add a new string to the string table,
                        if (available >= 4096) {
                            break;
                        }
                        decoder.pixelStack[top++] = (byte) first;
                        // The new entry is the previous string extended by the first character of
                        // the current one.
                        decoder.prefix[available] = (short) oldCode;
                        decoder.suffix[available] = (byte) first;
                        available++;
                        // The width grows when the next free slot reaches the mask plus one: at
                        // 512 with mask 511 the width becomes 10 and the mask 1023, up to the
                        // 12-bit maximum.
                        if (((available & codeMask) == 0) && (available < 4096)) {
                            codeSize++;
                            codeMask += available;
                        }
                        // The code as read, not the one rewritten for the special case, becomes
                        // the previous code.
                        oldCode = inCode;
                    }
                    // Pop a pixel off the pixel stack.
                    top--;
                    tempPixels[pi++] = decoder.pixelStack[top];
                    pixelCount++;
                }
                for (int missing = pi; missing < npix; missing++) {
                    tempPixels[missing] = 0; // clear missing pixels
                }
                // transfer pixel data to image
                int inc = 8;
                int pass = 1;
                int line = 0;
                // Interlaced frames store rows in four passes: every 8th from 0, every 8th from 4,
                // every 4th from 2, every 2nd from 1; with height 10, source rows map to y 0, 8,
                // 4, 2, 6, 1, 3, 5, 7, 9.
                for (int row = 0; row < current.height; row++) {

                    int y = row;
                    if (current.interlaced) {
                        if (line >= current.height) {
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
                    // Rows are shifted by the frame's offset; rows past the screen bottom are
                    // dropped, and dlim is clipped at the right edge of the destination row.
                    y += current.y;
                    if (y < decoder.height) {
                        int k = y * decoder.width;
                        int dx = k + current.x; // start of line in dest
                        int dlim = dx + current.width; // end of dest line
                        if ((k + decoder.width) < dlim) {
                            dlim = k + decoder.width; // past dest edge
                        }
                        int sx = row * current.width; // start of line in source
                        int color;
                        while (dx < dlim) {
                            // map color and insert in destination
                            int colorIndex = decoder.pixels[sx++] & 0xff;
                            // Indices beyond the active table map to 0, and colour 0, including
                            // the zeroed transparent entry, leaves the canvas pixel unchanged.
                            color = colorIndex < decoder.activeColorTable.length ? decoder.activeColorTable[colorIndex] : 0;
                            if (color != 0) {
                                canvas[dx] = color;
                            }
                            dx++;
                        }
                    }
                }

                // The order matters: frameBitmap still holds the composite from before this frame,
                // which is copied into previousBitmap for a later disposal 3, and only then is
                // frameBitmap overwritten with the new canvas.
                decoder.frameBitmap.getPixels(decoder.previousPixels, 0, decoder.width, 0, 0, decoder.width, decoder.height);
                decoder.previousBitmap.setPixels(decoder.previousPixels, 0, decoder.width, 0, 0, decoder.width, decoder.height);
                decoder.frameBitmap.setPixels(canvas, 0, decoder.width, 0, 0, decoder.width, decoder.height);
                if (transparentIndexValid) {
                    decoder.activeColorTable[frame.transparentIndex] = savedTransparentColor;
                }
                // bitmap points at the shared frameBitmap, so whatever the last pass composed is
                // the image returned and cached.
                bitmap = decoder.frameBitmap;
            }
        }

        if (bitmap == null) {
            // not decodable as a GIF: fall back to the platform decoder
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // BitmapFactory returns null for data it cannot decode; with both paths empty the caller
        // receives an IOException naming the link.
        if (bitmap == null) {
            throw new IOException("Null frame for " + link);
        }
        // Only successful results are cached, so a failed link is downloaded again on the next
        // call.
        bitmapCache.put(link, bitmap);
        return bitmap;
    }
}
