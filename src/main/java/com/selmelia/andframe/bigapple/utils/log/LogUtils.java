package com.selmelia.andframe.bigapple.utils.log;

import android.util.Log;

/**
 * Logcat output of the bigapple library.
 */
public class LogUtils {

    private static final String TAG = "bigapple";

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
