/*
 * A log adapter that accepts every message and passes it to a FormatStrategy.
 */
package selmelia.classbrand.android.logger;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DiskLogAdapter implements LogAdapter {

    @NonNull
    private final FormatStrategy formatStrategy;
    public DiskLogAdapter(SharedPreferences sp) {
        // With no strategy given, a CsvFormatStrategy built from the supplied SharedPreferences is
        // used.
        formatStrategy = CsvFormatStrategy.newBuilder().build(sp);
    }

    public DiskLogAdapter(@NonNull FormatStrategy formatStrategy) {
        this.formatStrategy = Utils.checkNotNull(formatStrategy);
    }

    @Override
    public boolean isLoggable(int priority, @Nullable String tag) {
        return true;
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        formatStrategy.log(priority, tag, message);
    }
}
