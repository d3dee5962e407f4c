package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The final step of the chain: it writes a formatted message to its target.
 */
public interface LogStrategy {

    /**
     * log method
     *
     * @param priority  log priority
     * @param tag       tag to be logged
     * @param message   message to be logged
     */
    void log(int priority, @Nullable String tag, @NonNull String message);
}
