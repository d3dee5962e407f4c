package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Arrays;

/**
 * Helpers of the logger classes.
 */
final class Utils {

    private Utils() {
    }

    @NonNull
    static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The app's tag "classbrand", joined with the message's own tag when there is one.
     */
    @NonNull
    static String formatTag(@Nullable String tag) {
        if (!isEmpty(tag) && !tag.equals("classbrand")) {
            return "classbrand-" + tag;
        }
        return "classbrand";
    }

    @NonNull
    static String getStackTraceString(@Nullable Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, or UNKNOWN for any other value.
     */
    @NonNull
    static String logLevel(int value) {
        switch (value) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * "null" for null; arrays through Arrays.deepToString; anything else through toString.
     */
    @NonNull
    static String toString(@Nullable Object object) {
        if (object == null) {
            return "null";
        }
        if (object.getClass().isArray()) {
            return Arrays.deepToString(new Object[]{object}).replaceAll("^\\[|\\]$", "");
        }
        return object.toString();
    }
}
