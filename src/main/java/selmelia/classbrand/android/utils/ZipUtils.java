/*
 * Two inverse helpers: zipEncode gzips the UTF-8 bytes of a string and Base64-encodes them, and
 * unzipDecode reverses both steps. Each prints the stack trace and returns null when a step fails.
 */
package selmelia.classbrand.android.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The text form under RemoteCallUtils: UTF-8 text gzipped, then Base64.
 */
public class ZipUtils {

    public static String zipEncode(String str) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            // Closing writes the gzip trailer; bytes taken before this would be incomplete.
            gzip.close();
            // NO_WRAP keeps the result on one line, with no breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when str is not Base64 of gzipped text.
     */
    public static String unzipDecode(String str) {
        try {
            // DEFAULT decoding also accepts Base64 broken into lines, not only the NO_WRAP form
            // made above.
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            gzip.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
