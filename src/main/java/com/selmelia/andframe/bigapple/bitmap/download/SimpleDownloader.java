/*
 * Copies a resource, either a local file path or a URL, into a caller's output stream and returns
 * the time until which the copy should count as fresh. Progress is reported through the optional
 * callback as start, running byte totals, and end. Any failure is logged and gives an expiration
 * of -1. The fallback lifetime comes from `defaultExpiry`, which is set separately.
 */
package com.selmelia.andframe.bigapple.bitmap.download;

import com.selmelia.andframe.bigapple.bitmap.callback.DownloaderCallBack;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.utils.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 简单下载器的实现。
 * 
 */
public class SimpleDownloader implements Downloader {

    public static final int CONNECT_TIMEOUT = 15 * 1000;
    public static final int READ_TIMEOUT = 30 * 1000;
    public static final int BUFFER_SIZE = 4096;
    /**
     * Lifetime in milliseconds added to the current time when no usable expiry is known; it is 0
     * until `setDefaultExpiry` is called.
     */
    private long defaultExpiry;

    @Override
    public long downloadToStream(String url, OutputStream outputStream, DownloaderCallBack callBack) {
        if (callBack != null) {
            callBack.onStartLoading(url);
        }
        // -1 is the failure result; it is also reset to -1 in the catch block.
        long expiration = -1;
        BufferedInputStream in = null;
        try {
            URLConnection conn = null;
            // Any string starting with "/" is read as a filesystem path with no network access;
            // everything else goes through `URL`.
            if (url.startsWith("/")) {
                // 本地文件，直接读取文件
                in = new BufferedInputStream(new FileInputStream(url));
                expiration = System.currentTimeMillis() + getDefaultExpiry();
            } else {
                conn = new URL(url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                in = new BufferedInputStream(conn.getInputStream());
                // `getExpiration` returns 0 when the response has no Expires header, which is
                // below the current time. In that case the expiry becomes now plus
                // `defaultExpiry`, so for example 60000 gives one minute from now.
                if ((expiration = conn.getExpiration()) < System.currentTimeMillis()) {
                    expiration = System.currentTimeMillis() + getDefaultExpiry();
                }
            }
            byte[] tmp = new byte[BUFFER_SIZE];
            // The total size is -1 for local files and when the server sends no length; the
            // callback receives it as is.
            int bytesSize = conn != null ? conn.getContentLength() : -1;
            int read = 0;
            int total = 0;
            while ((read = in.read(tmp)) != -1) {
                total += read;
                if (callBack != null) {
                    callBack.onLoading(bytesSize, total);
                }
                // The callback is told about each chunk before the chunk is written to the output.
                outputStream.write(tmp, 0, read);
            }
            if (callBack != null) {
                callBack.onEndLoading();
            }
            outputStream.flush();
        } catch (Exception e) {
            LogUtils.e("", e);
            expiration = -1;
        } finally {
            // Only the input stream is closed here; the caller keeps ownership of `outputStream`.
            IOUtils.closeQuietly(in);
        }

        return expiration;
    }

    @Override
    public long getDefaultExpiry() {
        return defaultExpiry;
    }

    @Override
    public void setDefaultExpiry(long defaultExpiry) {
        this.defaultExpiry = defaultExpiry;
    }
}
