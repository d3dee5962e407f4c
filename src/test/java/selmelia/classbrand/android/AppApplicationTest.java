/*
 * Checks that the application Robolectric starts is AppApplication and that one logger call ends
 * up as a CSV line in a file under classBrand/logger on external storage. The line is written on a
 * logger looper thread, so the test idles the looper of each live thread whose name starts with
 * AndroidFileLogger before reading and joining every file in that folder.
 */
package selmelia.classbrand.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.HandlerThread;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmelia.classbrand.android.logger.Logger;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void startsAndLogsToTheCsvFileOnDisk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);

        Logger.t("AppApplicationTest").i("card %s read", "0A1B2C3D");

        // the CSV lines are written on the logger's own looper thread: let it finish its queue
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AndroidFileLogger") && thread.isAlive()) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        File[] files = new File(Environment.getExternalStorageDirectory(), "classBrand/logger").listFiles();
        String csv = "";
        for (File file : files) {
            csv += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        // The line must hold a number, a time made of digits, dots, spaces and colons, INFO, the
        // tag with a classbrand- prefix, and then the formatted message.
        assertTrue(csv, csv.matches("(?s).*\\n?\\d+,[0-9. :]+,INFO,classbrand-AppApplicationTest,card 0A1B2C3D read\\n.*"));
    }
}
