package com.selmelia.andframe.bigapple.bitmap.download;

import com.selmelia.andframe.bigapple.bitmap.callback.DownloaderCallBack;

import java.io.OutputStream;

/**
 * Copies the content of a URL or a local path into a stream.
 */
public interface Downloader {

    /**
     * Returns the time in milliseconds at which the content expires.
     */
    long downloadToStream(String url, OutputStream outputStream, DownloaderCallBack callBack);

    long getDefaultExpiry();

    void setDefaultExpiry(long defaultExpiry);
}
