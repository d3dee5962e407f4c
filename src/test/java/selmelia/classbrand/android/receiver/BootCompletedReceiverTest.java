/*
 * Sends BOOT_COMPLETED to the app and checks the two things the receiver does. It starts
 * WelcomeActivity in a new task unless a task of the app already runs, and for the GPX board it
 * programs the next shutdown and boot into posix.mcuSchedule from the weekly rows in WeekmissDao.
 * FixedClock fixes the current time for the schedule and is reset after each test. A second test
 * runs TimingTest.scheduleNextPowerOnOff on an empty week and requires it to return without
 * programming anything.
 */
package selmelia.classbrand.android.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.xboot.stdcall.posix;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmelia.classbrand.android.FixedClock;
import selmelia.classbrand.android.activity.HomeActivity;
import selmelia.classbrand.android.activity.WelcomeActivity;
import selmelia.classbrand.android.gpxtime.TimingTest;
import selmelia.classbrand.android.gpxtime.WeekmissDao;
import selmelia.classbrand.android.gpxtime.Weekmiss;

/** After boot the app starts unless its task runs, and a GPX board gets its next shutdown and boot. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    @After
    public void resetClock() {
        // The fixed time would otherwise carry over into later tests that read the clock.
        FixedClock.reset();
    }

    @Test
    public void bootStartsWelcomeUnlessRunningAndProgramsGpxTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored factory type "6" is what this test uses to make the receiver program the GPX
        // timer.
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit().putString("factoryTypeKey", "6").commit();
        // The GPX schedule as gpxApido stores it: Monday (1), Wednesday (3) and Friday (5), 7:30 to 18:00.
        WeekmissDao dao = new WeekmissDao(app);
        // Empties the table first so only the three rows below form the week.
        dao.Deletetall();
        for (String week : new String[]{"1", "3", "5"}) {
            Weekmiss row = new Weekmiss();
            row.setWeek(week);
            row.setOntime("7:30");
            // Times are stored without zero padding, so 18:00 is written "18:0".
            row.setOfftime("18:0");
            dao.Inserweek(row);
        }
        // Clearing the captured schedule means any value seen later was written by this broadcast.
        posix.mcuSchedule = null;
        // On Wednesday at 10:00, today's 18:00 shutdown is 8 h 00 away, and Friday 7:30 is 24 h +
        // 13 h 30 after Wednesday 18:00, which makes 37:30.
        FixedClock.at(Calendar.WEDNESDAY, 10, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a receiver rather than from an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Shutdown 8:00 from now (18:00), boot 37:30 after it (Friday 7:30), weekday field 3.
        assertArrayEquals(new byte[]{37, 30, 8, 0, 3}, posix.mcuSchedule);

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task with HomeActivity on top makes the app look already running to the
        // receiver.
        task.topActivity = task.baseActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With that task present, a second boot broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gpxTimerEndsOnAnEmptyWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new WeekmissDao(app).Deletetall();
        posix.mcuSchedule = null;
        // Runs on a daemon thread, so a scheduler that never returns cannot keep the JVM alive
        // after the 30 s join.
        Thread timer = new Thread(() -> new TimingTest(app).scheduleNextPowerOnOff());
        timer.setDaemon(true);
        timer.start();
        timer.join(30000);
        // With no weekly rows, the scheduler must return, and it must leave mcuSchedule unset.
        assertFalse(timer.isAlive());
        assertNull(posix.mcuSchedule);
    }
}
