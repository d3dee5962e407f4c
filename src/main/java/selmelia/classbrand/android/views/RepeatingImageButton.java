/*
 * Handles touches itself: a press records the start time and schedules the repeater, which calls
 * the listener and reschedules itself until release or cancel removes it. The listener gets the
 * time elapsed since the press and a count that restarts on each press.
 */
package selmelia.classbrand.android.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An ImageButton that, while held, calls its RepeatListener once every interval with the time
 * held so far and the repeat count (1 for the first call).
 */
public class RepeatingImageButton extends ImageButton {

    private long startTime;
    private int repeatCount;
    private RepeatListener listener;
    private long interval = 500;

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepeatListener(RepeatListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The event time uses the uptime clock, the same one SystemClock.uptimeMillis
                // reads, so the duration subtraction is consistent.
                startTime = event.getEventTime();
                repeatCount = 0;
                // With interval 500, calls come at about 500, 1000 and 1500 ms, with counts 1, 2
                // and 3.
                postDelayed(repeater, interval);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeater);
                break;
        }
        // Passing the event on keeps the normal press and click behaviour.
        return super.onTouchEvent(event);
    }

    private Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onRepeat(RepeatingImageButton.this, SystemClock.uptimeMillis() - startTime, ++repeatCount);
            }
            postDelayed(this, interval);
        }
    };

    public interface RepeatListener {
        void onRepeat(View view, long duration, int repeatCount);
    }
}
