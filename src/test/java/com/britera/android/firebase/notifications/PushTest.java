/*
 * Runs push delivery end to end under Robolectric: a receive broadcast goes through the app's
 * Firebase receiver, which starts MyFirebaseMessagingService when the broadcast is foreground and
 * otherwise hands the intent to a bound instance, and the service's executor then posts the
 * notification. setUp resets the receiver's static fields and empties the collections of x.b() so
 * no earlier test's entries remain, and it saves FRANCE, whose address a tap opens by default. The
 * tests cover title sources, data options, cancelling and expiry, images fetched from a local HTTP
 * server, and a token refresh reaching the page's bridge.
 */
package com.britera.android.firebase.notifications;

import static org.junit.Assert.*;
import static android.app.Notification.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.bridge.AppBridge;
import app.bridge.WebBridge;

import c.b.b.g.x;

import com.britera.android.BriteraWebViewActivity;
import com.britera.android.R;
import com.britera.android.SchemeActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void setUp() {
        FirebaseInstanceIdReceiver.c_4 = null;
        FirebaseInstanceIdReceiver.d = null;
        x.b().c.clear();
        x.b().d.clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COUNTRY_SELECTED", "FRANCE").commit();
    }

    /**
     * Sends a receive intent with id as an extra and extras as key/value pairs (so their count
     * must be even), idles the main looper so the receiver runs, and returns the service it
     * started, or null.
     */
    Intent broadcast(boolean foreground, int id, String... extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", "" + id);
        // Without FLAG_RECEIVER_FOREGROUND the tests expect the bound-service path instead of
        // startService.
        if (foreground) push.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Shutting down and waiting up to 5 seconds lets the tasks already queued finish, so the
     * notification exists when checked; the executor takes no more work afterwards.
     */
    static void run(MyFirebaseMessagingService service) throws Exception {
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(5, SECONDS));
    }

    /**
     * Requires that the push started the messaging service, runs its start command and work, and
     * returns the notification posted under the same id, or null when none was.
     */
    Notification push(int id, String... extras) throws Exception {
        Intent started = broadcast(true, id, extras);
        assertEquals(MyFirebaseMessagingService.class.getName(), started.getComponent().getClassName());
        run(Robolectric.buildService(MyFirebaseMessagingService.class, started).create().startCommand(0, 1).get());
        return notifications.getNotification(id);
    }

    @Test
    public void pushShowsNotificationStartedOrBound() throws Exception {
        push(1, "title", "Hello", "body", "World");
        // The created service's binder is registered for bindService before the non-foreground
        // push, so the receiver's bind reaches this instance; the second idle delivers the
        // connection.
        MyFirebaseMessagingService bound = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyFirebaseMessagingService.class), bound.onBind(null));
        broadcast(false, 2, "gcm.n.title", "Bound", "gcm.n.body", "Part");
        shadowOf(Looper.getMainLooper()).idle();
        run(bound);
        for (int id = 1; id <= 2; id++) {
            Bundle shown = notifications.getNotification(id).extras;
            // Plain title and body keys and the gcm.n. keys must both become the notification's
            // title and text.
            assertEquals(id == 1 ? "Hello World" : "Bound Part", shown.getString(EXTRA_TITLE) + " " + shown.getString(EXTRA_TEXT));
        }
    }

    @Test
    public void dataOptionsAndDefaults() throws Exception {
        // expiration is in epoch seconds; 600 s ahead must become a timeout a little under 600000
        // ms, the gap being time already spent.
        Notification n = push(7, "channel", "alert", "number", "3", "autoCancel", "false", "bigText", "Long text", "sound", "true",
                "targetUrl", "https://app.britera.com/fr/x", "expiration", "" + (System.currentTimeMillis() / 1000 + 600));
        assertEquals("alert", n.getChannelId());
        assertEquals(app.getColor(R.color.alertNotification), n.color);
        assertEquals(3, n.number);
        assertEquals(0, n.flags & FLAG_AUTO_CANCEL);
        assertEquals("Long text", n.extras.getString(EXTRA_BIG_TEXT));
        // sound=true brings the default notification sound, five 1000 ms vibration steps and
        // accent-coloured lights.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000}, n.vibrate);
        assertEquals(app.getColor(R.color.colorAccent), n.ledARGB);
        assertNotEquals(0, n.flags & FLAG_SHOW_LIGHTS);
        assertTrue(n.getTimeoutAfter() > 590_000 && n.getTimeoutAfter() <= 600_000);
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SchemeActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("https://app.britera.com/fr/x", target.getDataString());

        // With no options the push uses defaultChannel, the information colour and auto cancel,
        // with no lights, sound or timeout, and a tap opens the saved country's address.
        n = push(8, "title", "Plain");
        assertEquals("defaultChannel", n.getChannelId());
        assertEquals(app.getColor(R.color.informationNotification), n.color);
        assertNotEquals(0, n.flags & FLAG_AUTO_CANCEL);
        assertEquals(0, n.flags & FLAG_SHOW_LIGHTS);
        assertNull(n.sound);
        assertEquals(0, n.getTimeoutAfter());
        assertEquals("https://app.britera.com/fr/", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void cancelHideAndExpire() throws Exception {
        push(1, "title", "One");
        push(2, "title", "Two");
        // noDisplay posts nothing for push 3 while cancelNotification removes 1; a past expiration
        // also shows nothing; cancelAllNotification removes 2 and still shows 5, leaving one.
        assertNull(push(3, "cancelNotification", "1", "noDisplay", "1"));
        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(2));
        assertNull(push(4, "expiration", "" + (System.currentTimeMillis() / 1000 - 1)));
        assertNotNull(push(5, "cancelAllNotification", "1"));
        assertEquals(1, notifications.size());
    }

    @Test
    public void imagesLoadedOverHttp() throws Exception {
        // A 3x5 PNG is served for any path and a small two-frame GIF for paths ending in .gif.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] frame = {0x21, (byte) 0xF9, 4, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x4C, 0x12, 5, 0};
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x81, 0, 0, -1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0});
        gif.write(frame);
        gif.write(frame);
        gif.write(0x3B);
        // Port 0 lets the system pick a free port, read back from getAddress for the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith(".gif") ? gif : png).toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Both images are fetched over HTTP: the icon must keep all 15 pixels, the picture must be
        // RGB_565 with pixel (1,1) opaque blue, and the body is reused as the expanded summary.
        Notification n = push(9, "body", "Text", "largeIcon", base + "a.png", "bigPicture", base + "b.gif");
        Bitmap icon = n.getLargeIcon().getBitmap(), picture = n.extras.getParcelable(EXTRA_PICTURE);
        assertEquals(15, icon.getWidth() * icon.getHeight());
        assertEquals(Bitmap.Config.RGB_565, picture.getConfig());
        assertEquals(0xFF0000FF, picture.getPixel(1, 1));
        assertEquals("Text", n.extras.getCharSequence(EXTRA_SUMMARY_TEXT).toString());
        server.stop(0);
    }

    @Test
    public void tokenRefreshAndPageToken() {
        // A broadcast from google.com/iid must start the instance-id service instead; running it
        // stores a token under "token" in the com.google.firebase.iid preferences.
        Intent started = broadcast(true, 0, "from", "google.com/iid");
        assertEquals(MyFirebaseInstanceIDService.class.getName(), started.getComponent().getClassName());
        SharedPreferences iid = app.getSharedPreferences("com.google.firebase.iid", 0);
        assertNull(iid.getString("token", null));
        Robolectric.buildService(MyFirebaseInstanceIDService.class, started).create().startCommand(0, 1);
        String token = iid.getString("token", null);
        assertNotNull(token);
        BriteraWebViewActivity activity = Robolectric.buildActivity(BriteraWebViewActivity.class).setup().get();
        // The page reaches the token through the bridge's getApp(); both calls and
        // FirebaseInstanceId.a().b() must equal the stored token.
        AppBridge page = ((WebBridge) shadowOf(activity.webViewController.webView).getJavascriptInterface("britera")).getApp();
        assertEquals(token, page.getFirebaseToken());
        assertEquals(token, page.getFirebaseToken());
        assertEquals(token, FirebaseInstanceId.a().b());
    }
}
