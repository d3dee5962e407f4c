package selmelia.classbrand.android;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import backend.Server;

/** Starts the backend replacement (stubs/backend/Server.java) in this JVM unless something listens on 127.0.0.1:443. */
public class Backend {
    public static synchronized void ensureStarted() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
            return;
        } catch (IOException notRunning) {
            Server.start(new File("target/backend/files"));
        }
    }
}
