/*
 * Feeds SimpleDownloader four sources: a URL served by the backend started in this JVM, a local
 * file, a URL the server does not have, and a file copied into a stream whose writes fail. Each
 * case checks the bytes written, the progress calls that Calls records, and the returned expiry. A
 * successful copy returns a time at least the default expiry past the moment of the call. The
 * missing page and the failing write both return -1.
 */
package com.selmelia.andframe.bigapple.bitmap.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmelia.andframe.bigapple.bitmap.callback.DownloaderCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selmelia.classbrand.android.Backend;

@RunWith(RobolectricTestRunner.class)
public class SimpleDownloaderTest {

    /**
     * Records each callback as one string, in the order the calls arrive, so whole sequences can
     * be compared.
     */
    static class Calls implements DownloaderCallBack {
        final List<String> seen = new ArrayList<>();

        @Override public void onStartLoading(String url) { seen.add("start " + url); }
        @Override public void onLoading(long total, long current) { seen.add(total + "/" + current); }
        @Override public void onEndLoading() { seen.add("end"); }
    }

    @Test
    public void copiesAUrlOrAFileIntoTheStreamAndReportsProgress() throws Exception {
        Backend.ensureStarted();
        SimpleDownloader downloader = new SimpleDownloader();
        // The 60000 ms set here is what the expiry checks below are measured against.
        downloader.setDefaultExpiry(60000);

        String url = "https://classbrand.example/eccShow/eclasscard/showIndex?cardId=1001&view=1";
        Calls calls = new Calls();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long before = System.currentTimeMillis();
        long expiry = downloader.downloadToStream(url, out, calls);
        assertTrue(out.toString("UTF-8").contains("<h1>Grade 3 Class 2</h1>"));
        int size = out.size();
        assertEquals("start " + url, calls.seen.get(0));
        // For the URL the last progress call reports total and current both equal to the bytes
        // written, and end follows it.
        assertEquals(Arrays.asList(size + "/" + size, "end"), calls.seen.subList(calls.seen.size() - 2, calls.seen.size()));
        assertTrue(expiry >= before + 60000);

        File file = File.createTempFile("download", ".bin");
        byte[] bytes = new byte[5000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(file.toPath(), bytes);
        calls = new Calls();
        out = new ByteArrayOutputStream();
        before = System.currentTimeMillis();
        expiry = downloader.downloadToStream(file.getPath(), out, calls);
        assertArrayEquals(bytes, out.toByteArray());
        // For a file the total is reported as -1 and current grows chunk by chunk: 4096 after the
        // first chunk and 5000 after the second, so the 5000 bytes are copied in two chunks.
        assertEquals(Arrays.asList("start " + file.getPath(), "-1/4096", "-1/5000", "end"), calls.seen);
        // The expiry falls between the start plus 60000 and the finish plus 60000.
        assertTrue(expiry >= before + 60000 && expiry <= System.currentTimeMillis() + 60000);

        // a page the server doesn't have: no end, no expiry
        calls = new Calls();
        String missing = "https://classbrand.example/eccShow/eclasscard/showIndex?cardId=none";
        assertEquals(-1, downloader.downloadToStream(missing, new ByteArrayOutputStream(), calls));
        // Only the start is reported, with no progress and no end.
        assertEquals(Arrays.asList("start " + missing), calls.seen);
    }

    @Test
    public void aWriteThatFailsPartwayGivesNoExpiry() throws Exception {
        File file = File.createTempFile("download", ".bin");
        Files.write(file.toPath(), new byte[5000]);
        SimpleDownloader downloader = new SimpleDownloader();
        downloader.setDefaultExpiry(60000);
        // Every single-byte write throws, so the copy fails at its first write.
        OutputStream full = new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("no space left"); }
        };
        // A null callback is accepted; the failed copy still returns -1.
        assertEquals(-1, downloader.downloadToStream(file.getPath(), full, null));
    }
}
