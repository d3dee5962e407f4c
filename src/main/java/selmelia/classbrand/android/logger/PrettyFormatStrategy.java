package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Writes each message to logcat in a box: a top border, the thread's name, the message's lines
 * and a bottom border. Lines longer than logcat takes are split.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    /**
     * Logcat cuts an entry at about 4076 bytes; chunks stay below that.
     */
    private static final int CHUNK_SIZE = 4000;

    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String HORIZONTAL_LINE = "│ ";

    @NonNull
    private final LogStrategy logStrategy = new LogcatLogStrategy();

    private PrettyFormatStrategy() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        Utils.checkNotNull(message);

        String tag = Utils.formatTag(onceOnlyTag);
        logStrategy.log(priority, tag, TOP_BORDER);
        logStrategy.log(priority, tag, HORIZONTAL_LINE + "Thread: " + Thread.currentThread().getName());
        logStrategy.log(priority, tag, MIDDLE_BORDER);
        for (String line : message.split(System.getProperty("line.separator"))) {
            for (int i = 0; i < line.length() || i == 0; i += CHUNK_SIZE) {
                logStrategy.log(priority, tag, HORIZONTAL_LINE + line.substring(i, Math.min(line.length(), i + CHUNK_SIZE)));
            }
        }
        logStrategy.log(priority, tag, BOTTOM_BORDER);
    }

    public static class Builder {
        private Builder() {
        }

        @NonNull
        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy();
        }
    }
}
