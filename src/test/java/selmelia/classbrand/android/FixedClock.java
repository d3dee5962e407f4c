package selmelia.classbrand.android;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Sets the local time that Calendar.getInstance() and new Date() give by moving the default time zone. */
public class FixedClock {
    private static TimeZone saved;

    /** Local time becomes this week's dayOfWeek (Calendar.SUNDAY..SATURDAY) at hour:minute:00. */
    public static void at(int dayOfWeek, int hour, int minute) {
        if (saved == null) {
            saved = TimeZone.getDefault();
        }
        long now = System.currentTimeMillis();
        Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wall.setTimeInMillis(now);
        wall.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wall.set(Calendar.HOUR_OF_DAY, hour);
        wall.set(Calendar.MINUTE, minute);
        wall.set(Calendar.SECOND, 0);
        wall.set(Calendar.MILLISECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "fixed"));
    }

    public static void reset() {
        if (saved != null) {
            TimeZone.setDefault(saved);
            saved = null;
        }
    }
}
