/*
 * Stand-in for the talk server that TalkThread streams to; not part of the app. It reads the
 * handshake lines (TALKI, user id, device id), answers CAM_CONN (the remote end is connected) or
 * IS_READY (it waits for one), then writes the 16-bit little-endian PCM it receives to a file and
 * prints the byte count. With "tls" it listens with the JVM's own keystore settings
 * (-Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=...).
 *
 * java stubs/talk/talkserver/TalkServer.java <port> <CAM_CONN|IS_READY> <output file> [tls]
 */
package talkserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.SSLServerSocketFactory;

public class TalkServer {
    public final ServerSocket serverSocket;
    public final String reply;
    public final Path output;
    public String userId;
    public String deviceId;

    public TalkServer(int port, String reply, Path output, boolean tls) throws IOException {
        this.serverSocket = tls ? SSLServerSocketFactory.getDefault().createServerSocket(port) : new ServerSocket(port);
        this.reply = reply;
        this.output = output;
    }

    /**
     * Serves one client: the handshake, the reply, then the PCM stream until the client closes.
     * Returns the number of PCM bytes written, or -1 when the handshake is not a TALKI one.
     */
    public long serveOne() throws IOException {
        try (Socket client = serverSocket.accept()) {
            InputStream in = client.getInputStream();
            if (!"TALKI".equals(readLine(in))) {
                return -1;
            }
            userId = readLine(in);
            deviceId = readLine(in);
            OutputStream replyStream = client.getOutputStream();
            replyStream.write((reply + "\n").getBytes(StandardCharsets.US_ASCII));
            replyStream.flush();
            long count = 0;
            try (OutputStream out = Files.newOutputStream(output)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    count += read;
                }
            }
            return count;
        }
    }

    /**
     * Reads one line byte by byte, so that no PCM after it is taken.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3 || !(args[1].equals("CAM_CONN") || args[1].equals("IS_READY"))) {
            System.err.println("usage: TalkServer <port> <CAM_CONN|IS_READY> <output file> [tls]");
            System.exit(2);
        }
        boolean tls = args.length > 3 && args[3].equals("tls");
        TalkServer server = new TalkServer(Integer.parseInt(args[0]), args[1], Paths.get(args[2]), tls);
        System.out.println("Talk server on port " + server.serverSocket.getLocalPort() + (tls ? " (TLS)" : ""));
        while (true) {
            long count = server.serveOne();
            if (count < 0) {
                System.out.println("Not a TALKI handshake: connection closed");
            } else {
                System.out.println(server.userId + " / " + server.deviceId + ": " + count + " bytes of PCM written to " + server.output);
            }
        }
    }
}
