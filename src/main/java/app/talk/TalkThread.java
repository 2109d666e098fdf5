package app.talk;

import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Streams microphone PCM to the talk server over one socket; TalkStarter and the idle timer steer
 * its send loop through the public flags.
 */
public class TalkThread extends Thread {
    public volatile boolean recording = false;
    public volatile boolean paused = false;
    public volatile boolean connected = false;
    public volatile boolean remoteConnected = false;
    public String host;
    public short port;
    public String userId;
    public String deviceId;
    public boolean useSsl;
    public AudioRecord recorder;
    public Handler handler;

    public Runnable idleTimeout;

    public TalkThread() {
    }

    /**
     * Does nothing unless the recorder is initialized, so recording stays false after a
     * release.
     */
    public void startRecording() { // starts capture and clears the pause flag
        if(recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.startRecording();
            recording = true;
            paused = false;
        }
    }

    /**
     * The released recorder cannot be restarted; a new AudioRecord is needed afterwards.
     */
    public void stopRecording() { // ends the send loop and releases the recorder
        recording = false;
        connected = false;
        if(recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
        }
        recorder.release();
    }


    /**
     * schedule stop recording after 35 minutes if no packet is sent
     */
    public final void scheduleIdleStop() {
        // One Runnable is reused and re-posted, so each sent packet pushes the stop back a full
        // 2,100,000 ms (35 × 60,000).
        if (idleTimeout == null) {
            idleTimeout = new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            };
        } else {
            handler.removeCallbacks(idleTimeout);
        }
        handler.postDelayed(idleTimeout, 2100000); // 35min
    }

    @Override
    public void run() {
        // Handshake is three newline-terminated lines: command, user id, device id.
        String command = "TALKI\n";
        int soTimeout = 15000;
        byte[] buffer;

        Socket client = null;
        // buffer for PCM data
        short[] pcmBuffer = new short[480];

        try {
            // TLS socket when useSsl is set, plain socket otherwise
            if (useSsl) {
                SSLSocketFactory ssl = (SSLSocketFactory) SSLSocketFactory.getDefault();
                SSLSocket sslClient = (SSLSocket) ssl.createSocket(host, port);
                client = sslClient;
                // the server's certificate must name the host, else the session ends before anything is sent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SSLParameters params = sslClient.getSSLParameters();
                    params.setEndpointIdentificationAlgorithm("HTTPS");
                    sslClient.setSSLParameters(params);
                } else if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslClient.getSession())) {
                    throw new SSLPeerUnverifiedException("Certificate does not name " + host);
                }
            } else {
                client = new Socket(InetAddress.getByName(host), port);
            }
            OutputStream out = client.getOutputStream();
            InputStream in = client.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            command += (userId + "\n");
            command += (deviceId + "\n");
            out.write(command.getBytes());

            // The handshake reply must arrive within 15 s; a timeout is an IOException and ends
            // the thread.
            client.setSoTimeout(soTimeout);
            String response = reader.readLine();
            if (response != null) {
                // Only CAM_CONN or IS_READY is accepted; any other line, or none, aborts the session.
                if (response.equals("CAM_CONN") || response.equals("IS_READY")) {
                    connected = true;
                    // CAM_CONN: the remote end is connected; IS_READY: the server waits for it.
                    remoteConnected = response.equals("CAM_CONN");
                } else {
                    throw new IOException("Invalid state");
                }
            } else {
                throw new IOException("Closed without a reply");
            }

            // 0 means reads block with no limit from here on.
            client.setSoTimeout(0);

            while (recording) {
                // Capture audio from the mic and transmit it
                int read = recorder.read(pcmBuffer, 0, pcmBuffer.length);
                if (read > 0) {
                    if (!paused) {
                        try {
                            // 480 samples at 8000 Hz is 60 ms of audio, sent as 960 little-endian
                            // bytes.
                            ByteBuffer b = ByteBuffer.allocate(pcmBuffer.length * 2);
                            b.order(ByteOrder.LITTLE_ENDIAN);
                            b.asShortBuffer().put(pcmBuffer);
                            // Write it out!
                            buffer = b.array();
                            out.write(buffer, 0, buffer.length);
                            // Each successful write re-arms the idle stop.
                            scheduleIdleStop();
                        } catch (SocketException s) {
                            Log.e("TalkThread", "Socket closed by server: " + s.toString());
                            // Ending the loop lets finally close the socket and release the
                            // recorder.
                            recording = false;
                        }
                    }
                    // audio read while paused is dropped
                }
            }
        } catch (IOException i) {
            Log.e("TalkThread", "IOException: " + i.toString(), i);
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (IOException i) {
                    Log.e("TalkThread", "IOException (2): " + i.toString(), i);
                }
            }
            // Runs on every exit path, so the recorder is always released when the thread ends.
            stopRecording();
        }
    }
}
