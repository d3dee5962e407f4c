package selmelia.classbrand.android.logger;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns each message into one CSV line (time in ms, date, level, tag, message) and hands it to a
 * DiskLogStrategy, which writes it on a background looper into the log folder on external storage.
 */
public class CsvFormatStrategy implements FormatStrategy {

    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String NEW_LINE_REPLACEMENT = " <br> ";
    private static final String SEPARATOR = ",";

    @NonNull
    private final Date date = new Date();
    @NonNull
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK);
    @NonNull
    private final LogStrategy logStrategy;

    private CsvFormatStrategy(@NonNull LogStrategy logStrategy) {
        this.logStrategy = logStrategy;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        Utils.checkNotNull(message);

        String tag = Utils.formatTag(onceOnlyTag);

        date.setTime(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder();
        builder.append(Long.toString(date.getTime()));
        builder.append(SEPARATOR);
        builder.append(dateFormat.format(date));
        builder.append(SEPARATOR);
        builder.append(Utils.logLevel(priority));
        builder.append(SEPARATOR);
        builder.append(tag);
        builder.append(SEPARATOR);
        // One entry per line: line breaks inside the message are replaced.
        if (message.contains(NEW_LINE)) {
            message = message.replaceAll(NEW_LINE, NEW_LINE_REPLACEMENT);
        }
        builder.append(message);
        builder.append(NEW_LINE);

        // date and dateFormat are shared: the printer hands over one message at a time.
        logStrategy.log(priority, tag, builder.toString());
    }

    public static final class Builder {
        private static final int MAX_BYTES = 500 * 1024;

        private Builder() {
        }

        /**
         * The lines go to the folder classBrand/logger on external storage (made here, since the
         * write handler expects it), written on the thread "AndroidFileLogger"; sp gives the write
         * handler the cardId and settings for the upload.
         */
        @NonNull
        public CsvFormatStrategy build(@NonNull SharedPreferences sp) {
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separatorChar + "classBrand" + File.separatorChar + "logger";
            new File(folder).mkdirs();
            HandlerThread ht = new HandlerThread("AndroidFileLogger." + folder);
            ht.start();
            Handler handler = new DiskLogStrategy.WriteHandler(ht.getLooper(), folder, sp, MAX_BYTES);
            return new CsvFormatStrategy(new DiskLogStrategy(handler));
        }
    }
}
