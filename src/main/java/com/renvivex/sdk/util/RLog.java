/*
 * Wraps `android.util.Log` under the SDK's tags at the info, warn and error levels. The
 * `Throwable` variant of `e` renders the full stack trace into a string and logs it as one error
 * message.
 */
package com.renvivex.sdk.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** 封装的日志工具类. */
public final class RLog {

    private static final boolean V = SystemPropertiesInternal.getBoolean("persist.sys.log.enable", false);
    private static final boolean D = SystemPropertiesInternal.getBoolean("persist.sys.log.enable", false);

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        e(tag, getStackTraceString(throwable));
    }

    /**
     * A null throwable yields an empty string, so the error is still logged, with an empty
     * message.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // 256 is only the initial buffer size; the `StringWriter` grows to fit the whole trace.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
