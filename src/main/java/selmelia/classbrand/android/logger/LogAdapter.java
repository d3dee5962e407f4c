package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Adapters decide with isLoggable whether a message goes on, then hand it to log.
 */
public interface LogAdapter {

    /**
     * Used to determine whether log should be printed out
     *
     * @param priority log priority
     * @param tag      tag to be checked
     * @return is loggable
     */
    boolean isLoggable(int priority, @Nullable String tag);

    /**
     * Log a message
     *
     * @param priority log priority
     * @param tag      tag to be logged
     * @param message  message to be logged
     */
    void log(int priority, @Nullable String tag, @NonNull String message);
}
