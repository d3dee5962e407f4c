/*
 * Two static helpers that build and show a Toast at once, differing only in short or long display
 * time; call them on a thread with a Looper.
 */
package selmelia.classbrand.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a toast.
 */
public class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void displayTextLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
