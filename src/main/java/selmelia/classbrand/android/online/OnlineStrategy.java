package selmelia.classbrand.android.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 上传心跳的策略类
 **/
public class OnlineStrategy {
    @NonNull
    private final OnlineSchedule onlineSchedule;

    /**
     * Only Builder.build calls this, and it always sets onlineSchedule first, so the field is
     * never null.
     */
    private OnlineStrategy(@NonNull Builder builder) {
        checkNotNull(builder);
        this.onlineSchedule = builder.onlineSchedule;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @NonNull
    static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }


    public static final class Builder {
        OnlineSchedule onlineSchedule;

        private Builder() {
        }

        @NonNull
        public Builder onlineSchedule(@Nullable OnlineSchedule val) {
            // Null is allowed. build then creates a default schedule.
            onlineSchedule = val;
            return this;
        }

        @NonNull
        public OnlineStrategy build(Context context, SharedPreferences sp) {
            if (onlineSchedule == null) {
                HandlerThread handlerThread = new HandlerThread("wponline");
                // The thread must be started first. getLooper returns null for a thread that is
                // not alive, and otherwise waits until the looper exists.
                handlerThread.start();
                OnlineSchedule.onLineHandler onLineHandler = new OnlineSchedule.onLineHandler(handlerThread.getLooper(), context, sp);
                onlineSchedule = new OnlineSchedule(onLineHandler, context);
            }
            return new OnlineStrategy(this);
        }
    }
}
