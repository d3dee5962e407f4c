package com.selmelia.andframe.bigapple.bitmap.callback;

/**
 * Progress of one download.
 */
public interface DownloaderCallBack {

    void onStartLoading(String url);

    /**
     * total is -1 when the size is unknown; current counts the bytes read so far.
     */
    void onLoading(long total, long current);

    void onEndLoading();
}
