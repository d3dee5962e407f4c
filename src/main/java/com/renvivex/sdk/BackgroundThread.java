package com.renvivex.sdk;

import android.os.HandlerThread;

/**
 * One started looper thread per process, for work that must not run on the main thread.
 */
public final class BackgroundThread extends HandlerThread {
    private static BackgroundThread sInstance;

    private BackgroundThread() {
        super("renvivex.bg");
    }

    public static synchronized BackgroundThread get() {
        if (sInstance == null) {
            sInstance = new BackgroundThread();
            sInstance.start();
        }
        return sInstance;
    }
}
