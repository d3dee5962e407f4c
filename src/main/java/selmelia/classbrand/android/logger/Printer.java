package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Logging front end. Each method below writes one entry at the priority its name gives.
 */
public interface Printer {

    /**
     * Uses the given tag for the next log.
     */
    Printer t(@Nullable String tag);

    /**
     * Log with debug priority
     */
    void d(@NonNull String message, @Nullable Object... args);

    /**
     * Logs an object with no format string. The object may be null.
     */
    void d(@Nullable Object object);

    /**
     * Log with error priority
     */
    void e(@NonNull String message, @Nullable Object... args);

    /**
     * Error entry that also carries a throwable, which may be null.
     */
    void e(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args);

    /**
     * Log with warn priority
     */
    void w(@NonNull String message, @Nullable Object... args);

    /**
     * Log with info priority
     */
    void i(@NonNull String message, @Nullable Object... args);

    /**
     * Log with verbose priority
     */
    void v(@NonNull String message, @Nullable Object... args);

    void wtf(@NonNull String message, @Nullable Object... args);

    /**
     * Formats the json content and print it
     *
     * @param json the json content
     */
    void json(@Nullable String json);

    /**
     * Formats the xml content and print it
     *
     * @param xml the xml content
     */
    void xml(@Nullable String xml);

    /**
     * Clear all the log adapters
     */
    void clearLogAdapters();

    /**
     * Lowest-level entry point. The caller supplies the priority itself, and tag, message and
     * throwable may each be null.
     */
    void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable);

    /**
     * Adds a custom log adapter
     *
     * @param adapter the custom log adapter you want to add
     */
    void addAdapter(@NonNull LogAdapter adapter);
}
