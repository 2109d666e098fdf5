/*
 * Robolectric tests of the walkie-talkie bridge against a real local TalkServer: after a handshake
 * with user and device ids, the talk thread streams fake microphone samples as 16-bit
 * little-endian PCM, which the server saves to a temporary file. States from getTalkiState, as
 * traced here, are 3 after a CAM_CONN reply, 2 while streaming after IS_READY, 1 while paused and
 * 0 once talk ends. The tests cover pause and switch, replacement by another user, TLS name
 * checks, refusals and a denied microphone.
 */
package app.talk;

import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.bridge.TalkiBridge;
import app.bridge.WebBridge;

import com.britera.android.BriteraWebViewActivity;
import com.britera.android.utils.PermissionHandlerActivity;

import java.net.BindException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import talkserver.TalkServer;

@RunWith(RobolectricTestRunner.class)
public class TalkiTest {
    Application app = RuntimeEnvironment.getApplication();
    TalkiBridge talki;
    /**
     * Next sample value; the fake microphone counts up from 0, so stored bytes can be checked one
     * by one.
     */
    int sample;

    @Before
    public void setUp() {
        // Fills each read with consecutive values cast to short, which wrap past 32767, and sleeps
        // 2 ms to pace the talk thread.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) a[off + i] = (short) sample++;
                try { Thread.sleep(2); } catch (InterruptedException e) { }
                return size;
            }
        });
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COUNTRY_SELECTED", "FRANCE").commit();
        BriteraWebViewActivity activity = Robolectric.buildActivity(BriteraWebViewActivity.class).setup().get();
        talki = ((WebBridge) shadowOf(activity.webViewController.webView).getJavascriptInterface("britera")).getTalki();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        // Stops a talk thread a failed test left running and waits up to 5 s so it does not
        // outlive the test.
        TalkThread talk = talki.controller.talk;
        if (talk != null) {
            talk.stopRecording();
            talk.join(5000);
        }
    }

    /**
     * Polls every 5 ms and fails after 5 s, since the talk thread and server change state
     * asynchronously.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * serveOne runs on its own thread; get returns its byte count and rethrows anything it threw.
     */
    static FutureTask<Long> serve(TalkServer server) {
        FutureTask<Long> served = new FutureTask<>(server::serveOne);
        new Thread(served).start();
        return served;
    }

    // the port goes through a short, so it must stay below 32768
    static TalkServer server(String reply) throws Exception {
        return server(reply, false);
    }

    static TalkServer server(String reply, boolean tls) throws Exception {
        // Tries upward from a random start of 20000 to 29999 while ports are taken; even the
        // highest start, 29999, leaves 2768 ports below 32768.
        for (int port = 20000 + (int) (Math.random() * 10000); ; port++) {
            try {
                return new TalkServer(port, reply, Files.createTempFile("talk", ".pcm"), tls);
            } catch (BindException e) { }
        }
    }

    void start(String user, TalkServer server) {
        talki.startTalki(user, "device-1", "127.0.0.1", (short) server.serverSocket.getLocalPort(), false);
    }

    static long size(TalkServer server) {
        return server.output.toFile().length();
    }

    @Test
    public void talkStreamsMicrophoneToServer() throws Exception {
        TalkServer server = server("CAM_CONN");
        FutureTask<Long> served = serve(server);
        start("user-1", server);
        await(() -> talki.getTalkiState() == 3);
        await(() -> size(server) >= 9600);
        talki.stopTalki();
        // Stopping must close the connection so serveOne returns; the count is a multiple of 960
        // bytes, and count / 2 samples are compared to the counter, so 9600 bytes give 4800
        // samples, 0 to 4799.
        long count = served.get(5, SECONDS);
        assertEquals("user-1", server.userId);
        assertEquals("device-1", server.deviceId);
        assertEquals(0, talki.getTalkiState());
        ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(server.output)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0, count % 960);
        for (int i = 0; i < count / 2; i++) assertEquals((short) i, pcm.getShort());
    }

    @Test
    public void waitingPauseAndSwitch() throws Exception {
        TalkServer server = server("IS_READY");
        FutureTask<Long> served = serve(server);
        start("user-1", server);
        await(() -> talki.getTalkiState() == 2 && size(server) > 0);
        // Pausing drops the state to 1 and stops the flow: the size sampled after 50 ms must not
        // grow in the next 100 ms.
        talki.pauseTalki();
        assertEquals(1, talki.getTalkiState());
        Thread.sleep(50);
        long paused = size(server);
        Thread.sleep(100);
        assertEquals(paused, size(server));
        // switchTalki toggles between paused and streaming; the empty host and port 0 are not
        // needed, since data keeps reaching the same server.
        talki.switchTalki("user-1", "device-1", "", (short) 0, false);
        assertEquals(2, talki.getTalkiState());
        await(() -> size(server) > paused);
        talki.switchTalki("user-1", "device-1", "", (short) 0, false);
        assertEquals(1, talki.getTalkiState());
        talki.stopTalki();
        served.get(5, SECONDS);
        assertEquals(0, talki.getTalkiState());
    }

    @Test
    public void talkForAnotherUserKeepsStreamingAfterTheOldEnds() throws Exception {
        // Starting talk for user-2 while user-1's session runs must end the first session and its
        // thread, and the second must keep receiving data afterwards.
        TalkServer first = server("CAM_CONN"), second = server("CAM_CONN");
        FutureTask<Long> firstServed = serve(first), secondServed = serve(second);
        start("user-1", first);
        await(() -> size(first) > 0);
        TalkThread old = talki.controller.talk;
        start("user-2", second);
        firstServed.get(5, SECONDS);
        old.join(5000);
        long sent = size(second);
        await(() -> size(second) > sent);
        talki.stopTalki();
        secondServed.get(5, SECONDS);
    }

    // TLS with a certificate that names another host, then one that names 127.0.0.1
    @Test
    public void tlsTalkNeedsACertificateThatNamesTheServer() throws Exception {
        // The default SSLContext is process-wide, so it is restored in finally for the tests that
        // follow.
        SSLContext before = SSLContext.getDefault();
        try {
            for (String name : new String[] {"dns:other.example", "ip:127.0.0.1"}) {
                Path keys = Files.createTempDirectory("talk").resolve("keys.p12");
                // keytool from the running JDK writes a self-signed RSA key with the given subject
                // alternative name; the same store gives key and trust material, so that name
                // alone decides the outcome.
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                        keys.toString(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=talk",
                        "-ext", "san=" + name).inheritIO().start().waitFor();
                KeyStore store = KeyStore.getInstance(keys.toFile(), "secret".toCharArray());
                KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
                km.init(store, "secret".toCharArray());
                TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
                tm.init(store);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
                SSLContext.setDefault(tls);
                TalkServer server = server("CAM_CONN", true);
                FutureTask<Long> served = serve(server);
                talki.startTalki("user-1", "device-1", "127.0.0.1", (short) server.serverSocket.getLocalPort(), true);
                // A certificate naming another host must be refused: the talk thread ends, state
                // is 0 and the server never reads a user id.
                if (name.startsWith("dns")) {
                    talki.controller.talk.join(5000);
                    assertEquals(0, talki.getTalkiState());
                    assertNull(server.userId);
                } else {
                    await(() -> talki.getTalkiState() == 3 && size(server) > 0);
                    talki.stopTalki();
                    served.get(5, SECONDS);
                }
            }
        } finally {
            SSLContext.setDefault(before);
        }
    }

    @Test
    public void badReplyOrRefusalEndsTalk() throws Exception {
        // A BUSY reply makes serveOne return 0 and the talk thread exit with state 0.
        TalkServer busy = server("BUSY"), first = server("CAM_CONN");
        FutureTask<Long> busyServed = serve(busy), firstServed = serve(first);
        start("user-1", busy);
        assertEquals(0L, (long) busyServed.get(5, SECONDS));
        talki.controller.talk.join(5000);
        assertFalse(talki.controller.talk.isAlive());
        assertEquals(0, talki.getTalkiState());
        start("user-1", first);
        await(() -> talki.getTalkiState() == 3 && size(first) > 0);
        // With the microphone denied, starting again asks through the permission activity; the
        // denial ends the session still open on first, leaves state 0 and finishes the asking
        // activity.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start("user-1", first);
        PermissionHandlerActivity asking = Robolectric.buildActivity(PermissionHandlerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        firstServed.get(5, SECONDS);
        assertEquals(0, talki.getTalkiState());
        assertTrue(asking.isFinishing());
    }
}
