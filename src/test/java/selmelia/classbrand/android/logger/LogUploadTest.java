package selmelia.classbrand.android.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmelia.classbrand.android.Backend;

/** Finished CSV log files go to upload/clientlog once a cardId is stored. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Test
    public void finishedFileIsUploadedAndDeletedOnlyWithCardId() throws Exception {
        Backend.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("class_brand", Context.MODE_PRIVATE);
        File folder = new File(app.getFilesDir(), "upload-logs");
        folder.mkdirs();
        File finished = new File(folder, "2020-01-01-08-00.csv");
        try (FileWriter writer = new FileWriter(finished)) {
            writer.write("2020-01-01 08:00:00,D,test,a line\n");
        }
        HandlerThread thread = new HandlerThread("disk-log");
        thread.start();
        new DiskLogStrategy.WriteHandler(thread.getLooper(), folder.getPath(), sp, 500 * 1024);

        // The first file switch (2 min) and its upload (10 s later) without a cardId: the file stays.
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(130));
        assertTrue(finished.exists());

        // Card 1001 is known to the replacement (stubs/backend/data.properties): the next switch uploads it.
        sp.edit().putString("cardId", "1001").commit();
        shadowOf(thread.getLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(finished.exists());
    }
}
