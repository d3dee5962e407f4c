/*
 * Runs the OpenClassTimeUtilts power-schedule reducers on OpenCloseModel lists and maps at times
 * fixed by FixedClock, which each test resets. day() builds a model from a weekday code with open
 * and close times, and week() gives Monday, Wednesday and Friday with different hours. The two
 * text() helpers turn results into strings: models as their toString joined by ';', and a Calendar
 * as weekday, time and whole days from today. Each expected string is worked out from the fixed
 * weekday and time.
 */
package selmelia.classbrand.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selmelia.classbrand.android.FixedClock;
import selmelia.classbrand.android.entity.OpenCloseModel;

/** The power schedule's reducers, at fixed local times. */
@RunWith(RobolectricTestRunner.class)
public class OpenClassTimeUtiltsTest {

    @After
    public void resetClock() {
        FixedClock.reset();
    }

    /**
     * Builds one weekday model; its toString is "CODE-h:m-h:m" without zero padding, as the
     * expected strings show.
     */
    static OpenCloseModel day(String code, int openHour, int openMinute, int closeHour, int closeMinute) {
        OpenCloseModel m = new OpenCloseModel();
        m.setCode(code);
        m.makeOpenTime(openHour, openMinute);
        m.makeCloseTime(closeHour, closeMinute);
        return m;
    }

    private static List<OpenCloseModel> week() {
        // Returns a mutable copy each time, so a reducer that changes the list cannot affect the
        // next test.
        return new ArrayList<>(Arrays.asList(day("MON", 7, 0, 17, 0), day("WED", 8, 0, 18, 0), day("FRI", 9, 0, 16, 0)));
    }

    private static String text(Iterable<OpenCloseModel> models) {
        StringBuilder sb = new StringBuilder();
        for (OpenCloseModel m : models) {
            sb.append(m).append(';');
        }
        return sb.toString();
    }

    /** "WED 18:00 +0": weekday, time and whole days after today. */
    private static String text(Calendar c) {
        Calendar today = Calendar.getInstance();
        // Both values are cut to midnight before subtracting, so a close at 18:00 today counts as
        // +0 days, not as part of a day.
        long days = (start(c) - start(today)) / (24 * 3600 * 1000L);
        // Calendar numbers Sunday as 1, so subtracting 1 indexes SDKWeekDay from Sunday.
        return String.format("%s %02d:%02d +%d", OpenCloseModel.SDKWeekDay.values()[c.get(Calendar.DAY_OF_WEEK) - 1],
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), days);
    }

    private static long start(Calendar c) {
        Calendar s = (Calendar) c.clone();
        s.set(Calendar.HOUR_OF_DAY, 0);
        s.set(Calendar.MINUTE, 0);
        s.set(Calendar.SECOND, 0);
        s.set(Calendar.MILLISECOND, 0);
        return s.getTimeInMillis();
    }

    @Test
    public void nearestCloseThenNextOpenForEveryCode() {
        OpenCloseModel only = day("WED", 8, 0, 18, 0);
        // A single model comes back as the same instance, and an empty list gives null rather than
        // an empty map.
        assertSame(only, OpenClassTimeUtilts.findNearOpenCloseTime(Arrays.asList(only)).get("WED"));
        assertNull(OpenClassTimeUtilts.findNearOpenCloseTime(new ArrayList<OpenCloseModel>()));

        // Before today's close: today's close, the next listed day's open.
        FixedClock.at(Calendar.WEDNESDAY, 10, 0);
        // Wednesday 10:00: today's close 18:00 is still ahead and the next listed open is Friday
        // 9:00, so every code gets 9:0-18:0.
        assertEquals("MON-9:0-18:0;WED-9:0-18:0;FRI-9:0-18:0;", text(OpenClassTimeUtilts.findNearOpenCloseTime(week()).values()));
        // At the close minute today counts as passed: Friday's close, next Monday's open.
        FixedClock.at(Calendar.WEDNESDAY, 18, 0);
        // Wednesday 18:00: Friday's 16:00 close comes next, then Monday's 7:00 open.
        assertEquals("MON-7:0-16:0;WED-7:0-16:0;FRI-7:0-16:0;", text(OpenClassTimeUtilts.findNearOpenCloseTime(week()).values()));
        // After the last listed day: next week's first close and second open.
        FixedClock.at(Calendar.SATURDAY, 10, 0);
        // Saturday: Monday's 17:00 close comes first, and the open after it is Wednesday's 8:00.
        assertEquals("MON-8:0-17:0;WED-8:0-17:0;FRI-8:0-17:0;", text(OpenClassTimeUtilts.findNearOpenCloseTime(week()).values()));
    }

    @Test
    public void oneDayKeepsFirstOpenAndLastClosePerCode() {
        List<OpenCloseModel> ros = Arrays.asList(day("MON", 7, 0, 12, 0), day("MON", 13, 0, 17, 0), day("TUES", 8, 0, 9, 0));
        // The two MON rows merge into the earlier open 7:00 and the later close 17:00; TUES is
        // kept as it is.
        assertEquals("MON-7:0-17:0;TUES-8:0-9:0;", text(OpenClassTimeUtilts.findOpenCloseTimeByOneDay(ros).values()));
    }

    @Test
    public void maxLengthWrapsToNextWeeksEarlierDays() {
        Map<String, OpenCloseModel> map = new LinkedHashMap<>();
        for (OpenCloseModel m : week()) {
            map.put(m.getCode(), m);
        }
        FixedClock.at(Calendar.WEDNESDAY, 10, 0);
        // From Wednesday, a length of 4 takes WED and FRI and then wraps to next week's MON; only
        // three codes exist, so three come back.
        assertEquals("WED-8:0-18:0;FRI-9:0-16:0;MON-7:0-17:0;", text(OpenClassTimeUtilts.findNearOpenCloseTimeByOneDayInMaxLength(map, 4)));
    }

    @Test
    public void closeAndOpenDatesFromTheFirstDaysTimes() {
        // Both a null map and an empty one give an array of two nulls.
        assertEquals(Arrays.asList(null, null), Arrays.asList(OpenClassTimeUtilts.findCloseOpenDate(null)));
        assertEquals(Arrays.asList(null, null), Arrays.asList(OpenClassTimeUtilts.findCloseOpenDate(new HashMap<String, OpenCloseModel>())));
        Map<String, OpenCloseModel> map = new LinkedHashMap<>();
        for (OpenCloseModel m : Arrays.asList(day("FRI", 9, 0, 16, 0), day("WED", 8, 0, 17, 0), day("MON", 7, 30, 18, 0))) {
            map.put(m.getCode(), m);
        }

        FixedClock.at(Calendar.WEDNESDAY, 10, 0);
        Calendar[] dates = OpenClassTimeUtilts.findCloseOpenDate(map);
        // Every date uses the MON entry's 7:30 and 18:00, not WED's own 17:00 or FRI's hours:
        // close today at 18:00, then open on Friday, the next listed day, at 7:30.
        assertEquals("WED 18:00 +0", text(dates[0]));
        assertEquals("FRI 07:30 +2", text(dates[1]));

        FixedClock.at(Calendar.FRIDAY, 19, 0);
        dates = OpenClassTimeUtilts.findCloseOpenDate(map);
        // Friday 19:00 is past the 18:00 close, so the close moves to next Monday (+3) and the
        // open to Wednesday after it (+5).
        assertEquals("MON 18:00 +3", text(dates[0]));
        assertEquals("WED 07:30 +5", text(dates[1]));
    }

    @Test
    public void closeDateSkipsAnEarlierDayWhenTodayIsNotListed() {
        Map<String, OpenCloseModel> map = new LinkedHashMap<>();
        for (OpenCloseModel m : Arrays.asList(day("MON", 7, 30, 18, 0), day("FRI", 7, 30, 18, 0))) {
            map.put(m.getCode(), m);
        }
        FixedClock.at(Calendar.WEDNESDAY, 10, 0);
        Calendar[] dates = OpenClassTimeUtilts.findCloseOpenDate(map);
        // Wednesday is not listed and Monday has passed, so the close is Friday at 18:00 and the
        // open is next Monday at 7:30, five days away.
        assertEquals("FRI 18:00 +2", text(dates[0]));
        assertEquals("MON 07:30 +5", text(dates[1]));
    }

    @Test
    public void xwTakesTheFirstCodesTimesStillAheadFirst() {
        List<OpenCloseModel> ros = Arrays.asList(day("MON", 7, 0, 12, 0), day("WED", 8, 0, 18, 0), day("MON", 13, 0, 17, 0));
        Set<String> days = new LinkedHashSet<>();
        FixedClock.at(Calendar.MONDAY, 14, 0);
        // At Monday 14:00 the 13:00 to 17:00 row is still ahead and comes first, the morning row
        // follows, WED is left out of the result, and every code is added to the set in list
        // order.
        assertEquals("MON-13:0-17:0;MON-7:0-12:0;", text(OpenClassTimeUtilts.findXwOpenCloseTime(ros, days)));
        assertEquals("[MON, WED]", days.toString());
        // A close at the current minute still counts as ahead.
        FixedClock.at(Calendar.MONDAY, 12, 0);
        // At 12:00 the morning row's close equals the current minute and still counts as ahead, so
        // it leads.
        assertEquals("MON-7:0-12:0;MON-13:0-17:0;", text(OpenClassTimeUtilts.findXwOpenCloseTime(ros, days)));
    }
}
