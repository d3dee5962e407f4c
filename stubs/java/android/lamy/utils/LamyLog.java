// Stands in for the DH board SDK's log helper (android.lamy.utils.LamyLog): writes to logcat.
package android.lamy.utils;

import android.util.Log;

public class LamyLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
