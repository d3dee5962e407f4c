package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Turns a message into its final form and passes it on to where it is written.
 */
public interface FormatStrategy {

    /**
     * Formats and logs a message
     *
     * @param priority    log priority
     * @param tag         tag to be logged
     * @param message     message that will be logged
     */
    void log(int priority, @Nullable final String tag, @NonNull final String message);
}
