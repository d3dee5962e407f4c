package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The app's logging entry: Logger.t(tag) gives the printer, which hands each message to every
 * added LogAdapter (logcat, CSV file on disk).
 */
public final class Logger {

    @NonNull
    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    public static void addLogAdapter(@NonNull LogAdapter adapter) {
        printer.addAdapter(Utils.checkNotNull(adapter));
    }

    /**
     * The tag is used for the next message logged through the returned printer on this thread.
     */
    public static Printer t(@Nullable String tag) {
        return printer.t(tag);
    }
}
