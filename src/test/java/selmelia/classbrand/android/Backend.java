package selmelia.classbrand.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until the backend's replies have done their part. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
