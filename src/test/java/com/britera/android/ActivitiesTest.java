/*
 * Drives the app's screens under Robolectric: the launch route from splash to country chooser or
 * web app, how the saved country picks the web app's address, the web view's setup and progress
 * bar, the cache flag, pause and resume, deep links, back handling and the work done at app start.
 * Shared preferences are the state that links the screens, so tests write COUNTRY_SELECTED or the
 * cache and version keys before building an activity and read them back afterwards. The helpers
 * next, web and open build an activity through its whole lifecycle and return what it started or
 * its web view's shadow.
 */
package com.britera.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import app.bridge.WebBridge;
import app.download.Country;
import app.talk.TalkThread;
import com.britera.android.core.BriteraApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * The running Application cast to the app's own class, so tests can reach appServices and call
     * onCreate a second time.
     */
    BriteraApplication app;
    /**
     * Robolectric gives each test a fresh application and preferences, so these hold only what
     * this test and the app's own start have written.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (BriteraApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Builds c with i (null allowed) through create, start and resume, requires that it finished
     * at once as a routing screen does, and returns the intent it started.
     */
    Intent next(Class<? extends Activity> c, Intent i) {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    static ShadowWebView web(BriteraWebViewActivity a) {
        return shadowOf(a.webViewController.webView);
    }

    /**
     * A null intent leaves the web activity with no address extra, so it falls back to the saved
     * country's address.
     */
    static BriteraWebViewActivity open(Intent i) {
        return Robolectric.buildActivity(BriteraWebViewActivity.class, i).setup().get();
    }

    @Test
    public void splashOpensChooserWithoutCountryElseWebApp() {
        // With no saved country the splash starts the chooser; once COUNTRY_SELECTED holds an enum
        // name it starts the web app instead.
        assertEquals(SelectCountryActivity.class.getName(), next(SplashActivity.class, null).getComponent().getClassName());
        prefs.edit().putString("COUNTRY_SELECTED", "GERMANY").commit();
        assertEquals(BriteraWebViewActivity.class.getName(), next(SplashActivity.class, null).getComponent().getClassName());
    }

    @Test
    public void chooserListsFlagsAndNamesAndTapSavesCountryAndOpensItsWebApp() {
        SelectCountryActivity a = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        LinearLayout list = a.findViewById(R.id.linearLayout);
        // The order the chooser must list; each country takes two children, flag then name, so
        // five countries give the ten children checked below.
        Country[] shown = {Country.FRANCE, Country.GERMANY, Country.UNITED_KINGDOM, Country.CAMEROON, Country.BENIN};
        List<String> names = new ArrayList<>();
        assertEquals(10, list.getChildCount());
        for (int k = 0; k < shown.length; k++) {
            // Flag k sits at child 2k and uses its enum ordinal as view id, which is how
            // findViewById(Country.GERMANY.ordinal()) finds it below.
            ImageView flag = (ImageView) list.getChildAt(2 * k);
            assertEquals(shown[k].ordinal(), flag.getId());
            assertEquals(shown[k].flagRes, shadowOf(flag.getDrawable()).getCreatedFromResId());
            names.add(((TextView) list.getChildAt(2 * k + 1)).getText().toString());
        }
        // Names are shown in each country's own language, so they cannot be derived from the enum
        // names.
        assertEquals(List.of("France", "Deutschland", "United Kingdom", "Cameroun", "Bénin"), names);
        // Tapping the flag must save the enum name, finish the chooser and start the web app,
        // which then loads the German host for GERMANY.
        assertTrue(a.findViewById(Country.GERMANY.ordinal()).performClick());
        assertEquals("GERMANY", prefs.getString("COUNTRY_SELECTED", null));
        assertTrue(a.isFinishing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(BriteraWebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://app.britera.de/de/", web(open(i)).getLastLoadedUrl());
    }

    @Test
    public void webAppLoadsCountryWithBridgeAndShowsProgressUntilPageEnds() {
        prefs.edit().putString("COUNTRY_SELECTED", "FRANCE").commit();
        BriteraWebViewActivity a = open(null);
        ShadowWebView w = web(a);
        assertEquals("https://app.britera.com/fr/", w.getLastLoadedUrl());
        // The page gets a WebBridge under the name britera, and file URLs may not reach other
        // files or origins.
        assertTrue(w.getJavascriptInterface("britera") instanceof WebBridge);
        assertFalse(a.webViewController.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(a.webViewController.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(0, a.progressHelper.percent);
        // After reports of 10 and then 40 the helper holds 23, so it does not just copy the latest
        // value; the bar width follows as parentWidth * 23 / 100 in integer arithmetic.
        w.getWebChromeClient().onProgressChanged(a.webViewController.webView, 10);
        w.getWebChromeClient().onProgressChanged(a.webViewController.webView, 40);
        assertEquals(23, a.progressHelper.percent);
        assertEquals(a.progressHelper.parentWidth * 23 / 100, a.progressHelper.view.getLayoutParams().width);
        // A page end while the view reports progress below 100 leaves the bar up; the anonymous
        // WebView reporting 100 makes the second call hide the bar and the version label.
        w.getWebViewClient().onPageFinished(a.webViewController.webView, "u");
        assertEquals(View.VISIBLE, a.progressHelper.view.getVisibility());
        w.getWebViewClient().onPageFinished(new WebView(a) {
            @Override
            public int getProgress() {
                return 100;
            }
        }, "u");
        assertEquals(View.GONE, a.progressHelper.view.getVisibility());
        assertEquals(View.GONE, a.versionNameView.getVisibility());
    }

    @Test
    public void webViewCacheIsClearedOnlyWhenFlagged() {
        // App start sets CLEAR_WEBVIEW_CACHE; the first web activity clears the cache and resets
        // the flag, so a second one leaves the cache alone.
        assertTrue(prefs.getBoolean("CLEAR_WEBVIEW_CACHE", false));
        assertTrue(web(open(null)).wasClearCacheCalled());
        assertFalse(prefs.getBoolean("CLEAR_WEBVIEW_CACHE", true));
        assertFalse(web(open(null)).wasClearCacheCalled());
    }

    @Test
    public void pausePausesTalkAndResumeReloads() {
        // Installs a fresh TalkThread in the app's services with an 8000 Hz mono 16-bit recorder
        // and a 4096-byte buffer, so startRecording has something to record from.
        TalkThread t = app.appServices.talk = new TalkThread();
        t.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        ActivityController<BriteraWebViewActivity> c = Robolectric.buildActivity(BriteraWebViewActivity.class).setup();
        t.startRecording();
        // The count is taken after setup so reloads during creation are not counted; resume must
        // add exactly one.
        int reloads = web(c.get()).getReloadInvocations();
        c.pause();
        assertTrue(t.paused);
        c.resume();
        assertEquals(reloads + 1, web(c.get()).getReloadInvocations());
    }

    @Test
    public void schemeHandsViewAddressToWebAppOnly() {
        // A MAIN intent without data starts nothing; only the VIEW intent delivered later through
        // onNewIntent is passed on.
        ActivityController<SchemeActivity> c = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        String url = "https://app.britera.com/fr/alarm/7";
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(url, i.getStringExtra("BriteraWebViewActivity.EXTRA_URL"));
        // CLEAR_TOP brings back a web activity already in the task instead of stacking a second
        // one.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(c.get().isFinishing());
        prefs.edit().putString("COUNTRY_SELECTED", "GERMANY").commit();
        // The address in the extra wins over the saved GERMANY country.
        assertEquals(url, web(open(i)).getLastLoadedUrl());
        // Other hosts and file URLs are not passed on: the web app gets no extra and loads the
        // country's default address.
        for (String other : new String[] {"https://example.org/", "file:///sdcard/page.html"}) {
            i = next(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(other)));
            assertNull(i.getStringExtra("BriteraWebViewActivity.EXTRA_URL"));
            assertEquals("https://app.britera.de/de/", web(open(i)).getLastLoadedUrl());
        }
    }

    @Test
    public void backRunsPageHandlerUntilPageLetsQuit() {
        BriteraWebViewActivity a = open(null);
        WebBridge bridge = (WebBridge) web(a).getJavascriptInterface("britera");
        // With quitting off, back runs the page's onBackPressed() script and keeps the activity;
        // once the page allows it, back finishes.
        bridge.quitOnBackPressed(false);
        a.onBackPressed();
        assertEquals("onBackPressed();", web(a).getLastEvaluatedJavascript());
        assertFalse(a.isFinishing());
        bridge.quitOnBackPressed(true);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void appStartMakesChannelsAndFlagsCacheOnNewVersionOrAfterADay() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<String> ids = new ArrayList<>();
        // Each entry is the channel id followed by its importance, sorted, so alert must be
        // IMPORTANCE_HIGH (4) and the other two IMPORTANCE_DEFAULT (3).
        for (Object ch : shadowOf(nm).getNotificationChannels()) {
            ids.add(((NotificationChannel) ch).getId() + ((NotificationChannel) ch).getImportance());
        }
        ids.sort(null);
        assertEquals(List.of("alert4", "defaultChannel3", "information3"), ids);
        // The start before this test recorded its time and version 49; restart overwrites both and
        // reruns onCreate.
        long now = prefs.getLong("LAST_APP_TIME", 0);
        assertEquals(49, prefs.getInt("LAST_APP_VERSION_CODE", 0));
        // Same version and 23 hours since the last start leaves the flag off, while an older
        // stored version or 25 hours sets it, so the cutoff lies between 23 and 25 hours (3600_000
        // ms is one hour).
        assertFalse(restart(49, now - 23 * 3600_000L));
        assertTrue(restart(48, now));
        assertTrue(restart(49, now - 25 * 3600_000L));
    }

    /**
     * Turns the cache flag off, stores the given last version and time, reruns onCreate on the
     * same Application and reports whether it turned the flag back on.
     */
    boolean restart(int version, long time) {
        prefs.edit().putBoolean("CLEAR_WEBVIEW_CACHE", false).putInt("LAST_APP_VERSION_CODE", version)
                .putLong("LAST_APP_TIME", time).commit();
        app.onCreate();
        return prefs.getBoolean("CLEAR_WEBVIEW_CACHE", false);
    }
}
