/*
 * Drives HomeActivity under Robolectric against the local backend for each board type, chosen by
 * the stored factoryTypeKey. For each type it checks the schedule report the activity posts back
 * and what it hands to that board: fake system services, broadcasts, static fields or MCU bytes.
 * setUp resets process state and records how many server log entries already exist. reports and
 * report1021 poll the server log from that mark while idling the main looper, then move the mark
 * past what they consume; awaitLog polls the Android log instead. start pins the clock with
 * FixedClock before building the activity, and tearDown drains in-flight HTTP calls and resets the
 * clock so nothing leaks into the next test.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.fenvinor.FenvinorSupport;
import android.lamy.system.Magicbox;
import android.os.IInfoService;
import android.os.InfoService;
import android.os.Looper;

import com.hikvision.dmb.InfoManager;
import com.renvivex.mcuservice.OpenSdkService;
import com.renvivex.sdk.OpenSDK;
import com.renvivex.sdk.SDKSystemHelper;
import com.renvivex.sdk.internal.model.ISDKService;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKWeekDay;
import com.xboot.stdcall.posix;
import com.ys.rkapi.MyManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import backend.Server;
import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.FixedClock;
import selmelia.classbrand.android.dhtime.OpenCloseTimeDao;
import selmelia.classbrand.android.gpxtime.WeekmissDao;
import selmelia.classbrand.android.utils.okHttp.OkHttpClientManager;

/**
 * Each board's schedule from openClose/time to the board and to openClose/sendlog,
 * and the page's remote operations. Card 1005 closes MON, WED and FRI at 18:00 and opens at 7:30
 * (stubs/backend/data.properties); every board starts on a Wednesday at 10:00, so it closes today
 * at 18:00 and opens on Friday at 7:30.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerScheduleTest {
    /**
     * Expected remark for card 1005: one DAY-open-close entry per scheduled day, each ended by a
     * semicolon, with minutes unpadded (18:0).
     */
    private static final String WEEK = "MON-7:30-18:0;WED-7:30-18:0;FRI-7:30-18:0;";
    private Application app;
    /**
     * Index into Server.logs() where this test's unread entries begin; reports and report1021 move
     * it forward after each match so a later call cannot count the same entry twice.
     */
    private int logsBefore;

    @Before
    public void setUp() throws Exception {
        // Ordered first, so the process-wide reset comes before the backend or the application is
        // touched.
        FreshProcess.reset();
        Backend.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Counting starts here: entries already logged, including those from earlier tests, are
        // skipped.
        logsBefore = Server.logs().size();
    }

    @After
    public void tearDown() throws Exception {
        // The activity's requests still under way end here, not in the next test.
        Dispatcher requests = ReflectionHelpers.<OkHttpClient>getStaticField(OkHttpClientManager.class, "mOkHttpClient").dispatcher();
        // The first pass always sleeps and idles once; after that it repeats only while calls are
        // still running, giving up after 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && (i == 0 || requests.runningCallsCount() > 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FixedClock.reset();
        // Closes an SDK connection a test may have opened (the XW path binds it), so the next test
        // connects afresh.
        if (OpenSDK.getInstance().isConnected()) {
            OpenSDK.getInstance().disconnect();
        }
    }

    /**
     * Default start: Wednesday 10:00, the moment all expected dates in the class comment are based
     * on.
     */
    private HomeActivity start(String cardId, String factoryType) {
        return start(cardId, factoryType, Calendar.WEDNESDAY, 10);
    }

    private HomeActivity start(String cardId, String factoryType, int dayOfWeek, int hour) {
        // commit() writes synchronously, so card and board type are stored before the activity is
        // built.
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit()
                .putString("cardId", cardId).putString("factoryTypeKey", factoryType).commit();
        // The clock is fixed before setup so the first scheduling round computes its dates from
        // this day and hour.
        FixedClock.at(dayOfWeek, hour, 0);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The remarks of the first `count` new openClose/sendlog reports of card 1005 of this type, sorted. */
    private List<String> reports(String type, int count) throws Exception {
        // Server entries look like "sendlog <card> [<type>] <remark>"; only the remark after this
        // prefix is kept.
        String prefix = "sendlog 1005 [" + type + "] ";
        List<String> found = new ArrayList<>();
        // Each pass rescans every entry since logsBefore, which is why found is cleared first; it
        // stops at count matches or after 600 × 50 ms = 30 s.
        for (int i = 0; i < 600 && found.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            List<String> logs = Server.logs();
            for (String entry : logs.subList(logsBefore, logs.size())) {
                if (entry.startsWith(prefix)) {
                    found.add(entry.substring(prefix.length()));
                }
            }
        }
        assertTrue(type + " reports: " + found, found.size() >= count);
        // Matches beyond count are dropped, and logsBefore jumps past them too. Sorting makes the
        // result independent of the order in which concurrent reports arrived.
        found = new ArrayList<>(found.subList(0, count));
        Collections.sort(found);
        logsBefore = Server.logs().size();
        return found;
    }

    private String report(String type) throws Exception {
        return reports(type, 1).get(0);
    }

    /** The last broadcast with this action. */
    private Intent sent(String action) {
        // Keeps overwriting, so when several rounds broadcast the same action the latest one is
        // returned.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    /**
     * Searches the whole captured Android log on each pass, not just new lines, so a message
     * logged before the call also satisfies it; times out after 600 × 50 ms = 30 s.
     */
    private void awaitLog(String text) throws Exception {
        for (int i = 0; i < 600; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains(text)) {
                    return;
                }
            }
        }
        throw new AssertionError("not logged: " + text);
    }

    /** {year, month, day, hour, minute}, `days` after today. */
    private static int[] date(int days, int hour, int minute) {
        // Built from Calendar.getInstance(), so "today" is whatever day the clock reports at the
        // moment of the call.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Calendar.MONTH is zero-based, hence the + 1; for example, days = 2 from a Wednesday
        // gives that Friday with the given hour and minute.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), hour, minute};
    }

    /** "yyyy-MM-dd HH:mm", `days` after today. */
    private static String text(int days, String time) {
        int[] day = date(days, 0, 0);
        // Produces the same minute-precision shape as text(long), so the two can be compared
        // directly.
        return String.format("%04d-%02d-%02d %s", day[0], day[1], day[2], time);
    }

    private static String text(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    @Test
    public void dgPowerOnAlarmAndShutdownTimer() throws Exception {
        FenvinorSupport board = new FenvinorSupport(app);
        shadowOf(app).setSystemService("fenvinor", board);
        start("1005", "12");
        assertEquals(WEEK, report("DG"));
        // Wednesday 10:00 to Friday 7:30 is 45 h 30 min = 163800 s; the delta of 60 allows a
        // minute of drift.
        assertEquals(45 * 3600 + 30 * 60, board.alarmPowerOnSeconds, 60);
        // The close is at 18:00, 8 h after start: at 7 h 59 min the timer must not have fired, and
        // one more minute must fire it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8 * 60 - 1));
        assertFalse(board.shutDown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(board.shutDown);
    }

    @Test
    public void dgWeekendPowerOnFromAScheduleListedMondayFirst() throws Exception {
        // Card 1006's data lists SUN last, with 8:10 on weekends and 6:45 on weekdays.
        FenvinorSupport board = new FenvinorSupport(app);
        shadowOf(app).setSystemService("fenvinor", board);
        start("1006", "12", Calendar.SATURDAY, 9);
        // Waits, because the alarm is set asynchronously after the fetch.
        Backend.runUntil(() -> board.alarmPowerOnSeconds != 0);
        // Saturday 9:00 to Sunday 8:10 is 23 h 10 min.
        assertEquals(23 * 3600 + 10 * 60, board.alarmPowerOnSeconds, 60);
    }

    @Test
    public void dhTimedPowerOnShutdownTimerAndLocalCopy() throws Exception {
        // Magicbox fields are static, so they are cleared to make the assertions see this run's
        // values only.
        Magicbox.timmingPoweron = null;
        Magicbox.shutDown = false;
        start("1005", "11");
        assertEquals(WEEK, report("DH"));
        assertTrue(Magicbox.navigationBarHidden);
        // The timed power-on string must begin with Friday 07:30, two days after the Wednesday
        // start.
        assertTrue(Magicbox.timmingPoweron, Magicbox.timmingPoweron.startsWith(text(2, "07:30")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));
        assertTrue(Magicbox.shutDown);
        // Three rows are stored locally, one per scheduled day.
        assertEquals(3, new OpenCloseTimeDao(app).findAlltime().size());
    }

    @Test
    public void failedFetchRetriesInFiveMinutesThenFallsBackToLocalCopy() throws Exception {
        // Run first, so no week stored by an earlier run is present when card 1099's fetch fails.
        new OpenCloseTimeDao(app).refreshWeekOpenCloseTime(null, false);
        Magicbox.timmingPoweron = null;
        // Card 1099 is unknown to the replacement: the fetch is refused and DH has no copy yet.
        start("1099", "11");
        awaitLog("设置开关机时间出错:DH");
        assertNull(Magicbox.timmingPoweron);
        // Switching to a known card before the five-minute retry fires lets that retry succeed.
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit().putString("cardId", "1005").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(WEEK, report("DH"));
        // Lets the successful round's follow-up work finish before the next round starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A new round (action.time.open.close) whose fetch is refused applies the local copy.
        Magicbox.timmingPoweron = null;
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit().putString("cardId", "1099").commit();
        app.sendBroadcast(new Intent("action.time.open.close"));
        Backend.runUntil(() -> Magicbox.timmingPoweron != null);
        // The value still starts with Friday 07:30 although this fetch failed, so it came from the
        // copy saved during the retried round.
        assertTrue(String.valueOf(Magicbox.timmingPoweron), Magicbox.timmingPoweron.startsWith(text(2, "07:30")));
    }

    @Test
    public void hraBroadcastsWeekAndTimes() throws Exception {
        start("1005", "1");
        assertEquals(WEEK, report("HRA"));
        // A seven-character day mask read Sunday first: positions 1, 3 and 5 (MON, WED, FRI) are
        // 1, and boot and shutdown use the same days.
        assertEquals("0101010", sent("com.hra.setBootWeek").getStringExtra("key"));
        assertEquals("0101010", sent("com.hra.setShutdownWeek").getStringExtra("key"));
        assertEquals(7, sent("com.hra.setBootTime").getIntExtra("hourOfDay", -1));
        assertEquals(30, sent("com.hra.setBootTime").getIntExtra("minute", -1));
        assertEquals(18, sent("com.hra.setShutdownTime").getIntExtra("hourOfDay", -1));
        assertEquals(0, sent("com.hra.setShutdownTime").getIntExtra("minute", -1));
        assertTrue(sent("com.hra.setAutoBoot").getBooleanExtra("key", false));
        assertTrue(sent("com.hra.setAutoShutdown").getBooleanExtra("key", false));
    }

    @Test
    public void hhBroadcastsNextCloseAndOpen() throws Exception {
        start("1005", "8");
        assertEquals(WEEK, report("HH"));
        Intent intent = sent("android.intent.action.setpoweronoff");
        // Close today (Wednesday) at 18:00 and open Friday at 7:30, each as {year, month, day,
        // hour, minute}.
        assertArrayEquals(date(0, 18, 0), intent.getIntArrayExtra("timeoff"));
        assertArrayEquals(date(2, 7, 30), intent.getIntArrayExtra("timeon"));
        assertTrue(intent.getBooleanExtra("enable", false));
    }

    @Test
    public void szydBroadcastsNextCloseAndOpen() throws Exception {
        start("1005", "5");
        assertEquals(WEEK, report("SZYD"));
        // Same dates as HH, but under a different action and with camel-cased extras
        // timeOff/timeOn.
        Intent intent = sent("android.yide.intent.action.setpoweronoff");
        assertArrayEquals(date(0, 18, 0), intent.getIntArrayExtra("timeOff"));
        assertArrayEquals(date(2, 7, 30), intent.getIntArrayExtra("timeOn"));
        assertTrue(intent.getBooleanExtra("enable", false));
    }

    /** A new round (action.time.open.close) on this week's dayOfWeek at hour:00. */
    private void roundAt(int dayOfWeek, int hour) {
        // The clock moves first, so the round started by the broadcast computes from the new day.
        FixedClock.at(dayOfWeek, hour, 0);
        app.sendBroadcast(new Intent("action.time.open.close"));
    }

    /** Waits for the next openClose/sendlog report of this type from card 1021, which closes on Fridays only. */
    private void report1021(String type) throws Exception {
        // Copied into a local because the lambda needs an effectively final value.
        int from = logsBefore;
        Backend.runUntil(() -> {
            List<String> logs = Server.logs();
            // Matches the whole entry exactly, so both the card and the remark must agree.
            return logs.subList(from, logs.size()).contains("sendlog 1021 [" + type + "] FRI-7:30-18:0;");
        });
        logsBefore = Server.logs().size();
    }

    @Test
    public void szydSingleWeekdayClosesThisWeekAndOpensAWeekLater() throws Exception {
        // Wednesday after 18:00: close this Friday, open a week later.
        start("1021", "5", Calendar.WEDNESDAY, 19);
        report1021("SZYD");
        Intent intent = sent("android.yide.intent.action.setpoweronoff");
        // Friday is two days after Wednesday; opening on the Friday after that is 2 + 7 = 9 days.
        assertArrayEquals(date(2, 18, 0), intent.getIntArrayExtra("timeOff"));
        assertArrayEquals(date(9, 7, 30), intent.getIntArrayExtra("timeOn"));
    }

    @Test
    public void szydFromADayBetweenOrAfterTheScheduledDays() throws Exception {
        start("1005", "5", Calendar.THURSDAY, 10);
        assertEquals(WEEK, report("SZYD"));
        Intent intent = sent("android.yide.intent.action.setpoweronoff");
        // From Thursday 10:00 the next close is Friday (+1), and the next open after it is Monday
        // (+4).
        assertArrayEquals(date(1, 18, 0), intent.getIntArrayExtra("timeOff"));
        assertArrayEquals(date(4, 7, 30), intent.getIntArrayExtra("timeOn"));
        // Saturday: close on Monday, open on Wednesday.
        roundAt(Calendar.SATURDAY, 10);
        report("SZYD");
        intent = sent("android.yide.intent.action.setpoweronoff");
        // From Saturday, Monday is +2 and Wednesday is +4.
        assertArrayEquals(date(2, 18, 0), intent.getIntArrayExtra("timeOff"));
        assertArrayEquals(date(4, 7, 30), intent.getIntArrayExtra("timeOn"));
    }

    @Test
    public void abdOnlyLogs() throws Exception {
        start("1005", "9");
        // Board type 9 only logs that it is unsupported, so no schedule report is awaited.
        awaitLog("apk不支持abd");
        // a new round for another board leaves the ABD API unmarked
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit().putString("factoryTypeKey", "12").commit();
        app.sendBroadcast(new Intent("action.time.open.close"));
        // Runs the broadcast's round before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HomeActivity.abdApiInitializ);
    }

    @Test
    public void zhSetsPowerOnOff() throws Exception {
        MyManager board = MyManager.getInstance(app);
        // MyManager is a shared instance, so stale times are cleared first.
        board.clearPowerOnOffTime();
        start("1005", "10");
        assertEquals(WEEK, report("ZH"));
        assertArrayEquals(date(0, 18, 0), board.powerOffTime);
        assertArrayEquals(date(2, 7, 30), board.powerOnTime);
    }

    @Test
    public void xwAddsOnePowerControlTaskForTheWeek() throws Exception {
        // Installs a package under the MCU service name and registers the "opensdk" binder, so the
        // XW path finds its SDK service.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.renvivex.mcuservice";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowServiceManager.addBinderService("opensdk", ISDKService.class, new OpenSdkService(4));
        start("1005", "2");
        // The order of the XW remark is not fixed, so its entries are compared sorted.
        List<String> remark = Arrays.asList(report("XW").split(";"));
        Collections.sort(remark);
        assertEquals(Arrays.asList("FRI-7:30-18:0", "MON-7:30-18:0", "WED-7:30-18:0"), remark);
        // The whole week is one repeating task, not one task per day.
        int[] ids = SDKSystemHelper.I.getAddedPowerControlTaskIDs();
        assertEquals(1, ids.length);
        SDKPowerControlTask task = SDKSystemHelper.I.getPowerControlTask(ids[0]);
        assertEquals(7, task.powerOnTimeTable.targetHour);
        assertEquals(30, task.powerOnTimeTable.targetMinus);
        assertEquals(18, task.powerOffTimeTable.targetHour);
        assertEquals(0, task.powerOffTimeTable.targetMinus);
        // repeatingDays is compared as a set, so its order and container type do not matter.
        assertEquals(EnumSet.of(SDKWeekDay.MON, SDKWeekDay.WED, SDKWeekDay.FRI), new HashSet<>(task.powerOnTimeTable.repeatingDays));
    }

    @Test
    public void hkFromServerTypeSetsTimeSwitchOnFirst() throws Exception {
        InfoService board = hkBoard();
        // No stored type: getFactoryType gives card 1005's type 3 (HK).
        start("1005", "");
        assertEquals(WEEK, report("HK"));
        // Both times are compared at minute precision through text(long).
        assertEquals(text(2, "07:30"), text(board.getSetOnTime()));
        assertEquals(text(0, "18:00"), text(board.getSetOffTime()));
    }

    private InfoService hkBoard() {
        InfoService board = new InfoService();
        ShadowServiceManager.addBinderService("info_service", IInfoService.class, board);
        ReflectionHelpers.setStaticField(InfoManager.class, "mInstance", null); // a fresh board: InfoManager looks the service up again
        return board;
    }

    @Test
    public void hkSingleWeekdayAfterTodaysClose() throws Exception {
        InfoService board = hkBoard();
        // Wednesday after 18:00: close this Friday, open a week later.
        start("1021", "3", Calendar.WEDNESDAY, 19);
        report1021("HK");
        assertEquals(text(2, "18:00"), text(board.getSetOffTime()));
        assertEquals(text(9, "07:30"), text(board.getSetOnTime()));
        // Friday after 18:00: next Friday, open the Friday after.
        roundAt(Calendar.FRIDAY, 19);
        report1021("HK");
        assertEquals(text(7, "18:00"), text(board.getSetOffTime()));
        assertEquals(text(14, "07:30"), text(board.getSetOnTime()));
    }

    @Test
    public void hkFromADayBetweenOrAfterTheScheduledDays() throws Exception {
        InfoService board = hkBoard();
        start("1005", "3", Calendar.TUESDAY, 10);
        assertEquals(WEEK, report("HK"));
        // From Tuesday 10:00 the close is Wednesday (+1) and the open is Friday (+3).
        assertEquals(text(1, "18:00"), text(board.getSetOffTime()));
        assertEquals(text(3, "07:30"), text(board.getSetOnTime()));
        // Saturday: close on Monday, open on Wednesday.
        roundAt(Calendar.SATURDAY, 10);
        report("HK");
        assertEquals(text(2, "18:00"), text(board.getSetOffTime()));
        assertEquals(text(4, "07:30"), text(board.getSetOnTime()));
    }

    @Test
    public void gpxStoresWeekAndProgramsMcu() throws Exception {
        // The static field is cleared so only this run's programming is seen.
        posix.mcuSchedule = null;
        start("1005", "6");
        assertEquals(WEEK, report("GPX"));
        // Shutdown 8:00 from now (18:00), boot 37:30 after it (Friday 7:30), weekday field 3.
        assertArrayEquals(new byte[]{37, 30, 8, 0, 3}, posix.mcuSchedule);
    }

    @Test
    public void gpxStoreReadsATimeJustAfterMidnight() throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.DECEMBER, 17, 0, 30);
        // An hour of 00 must parse to 00:30 on that date in the default time zone.
        assertEquals(c.getTimeInMillis(), WeekmissDao.stringDate("2026-12-17 00:30:00").getTime());
    }

    private List<String> operate(HomeActivity activity, String... operations) throws Exception {
        // JsInterface is an inner class, so it is created through the activity instance.
        HomeActivity.JsInterface page = activity.new JsInterface();
        for (String operation : operations) {
            page.operateSystemApk(operation);
        }
        // Each operation yields one "operate" report, so the number awaited equals the number of
        // operations.
        return reports("operate", operations.length);
    }

    /** The stored board type changes and a new round (action.time.open.close) starts its API. */
    private void switchBoard(String factoryType) throws Exception {
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit().putString("factoryTypeKey", factoryType).commit();
        app.sendBroadcast(new Intent("action.time.open.close"));
        // Idling runs the new round on the main looper before the next operation is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteOperationsPerBoardWithTheirReports() throws Exception {
        FenvinorSupport dg = new FenvinorSupport(app);
        shadowOf(app).setSystemService("fenvinor", dg);
        MyManager zh = MyManager.getInstance(app);
        HomeActivity activity = start("1005", "8");
        // Each report reads "code:set" or "code:not set"; on board type 8, codes 2 and 5 are not
        // set.
        assertEquals(Arrays.asList("1:set", "2:not set", "3:set", "4:set", "5:not set", "6:set", "7:set"),
                operate(activity, "1", "2", "3", "4", "5", "6", "7"));
        sent("android.intent.action.reboot");
        sent("android.intent.action.gotosleep");
        sent("android.intent.action.exitsleep");
        sent("android.intent.action.shutdown");

        switchBoard("12");
        // Both bars are reset to hidden, so the assertion below proves these operations showed
        // them.
        dg.navigationBarShown = dg.statusBarShown = false;
        assertEquals(Arrays.asList("1:set", "3:not set", "5:set", "6:set"), operate(activity, "1", "3", "5", "6"));
        assertTrue(dg.rebooted && dg.navigationBarShown && dg.statusBarShown && dg.shutDown);

        switchBoard("10");
        // The backlight is reset first, so turning it on is attributable to operation 4.
        zh.backLightOn = false;
        assertEquals(Arrays.asList("4:set"), operate(activity, "4"));
        assertTrue(zh.backLightOn);

        switchBoard("1");
        assertEquals(Arrays.asList("1:set", "5:set"), operate(activity, "1", "5"));
        // sent() asserts that each of these broadcasts exists.
        sent("com.hra.reboot");
        sent("com.hra.show");
    }
}
