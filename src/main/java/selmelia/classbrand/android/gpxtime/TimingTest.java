/*
 * Finds, from weekly schedule rows read through WeekmissDao, the next power-off time after now and
 * the next power-on time after that off time. It then writes both to a hardware timer through
 * posix calls on /dev/McuCom. In scheduleNextPowerOnOff, findNextDayOffTime fills boot_time and
 * shutdown_time, and programTimer passes them through setTime and setupTimer to setPowerOnOff.
 * Times found on later days carry the day offset in their hour, 24 per day, so "42:30" means 18:30
 * tomorrow. setupTimer sends shutdown as a delay from now and boot as a delay after shutdown. The
 * dao, the lists and the time fields are rewritten on every run.
 */
package selmelia.classbrand.android.gpxtime;

import android.content.Context;
import android.util.Log;

import com.xboot.stdcall.posix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import selmelia.classbrand.android.logger.Logger;

public class TimingTest {

    /**
     * Static, so every instance shares it; findNextDayOffTime replaces it with a new dao on each
     * call.
     */
    private static WeekmissDao dao;
    private List<Weekmiss> cls;
    private String boot_time;
    private String shutdown_time;
    private List<String> list_time;
    private Context context;

    private static final String TAG = "gpxtime";

    public TimingTest(Context context) {
        this.context = context;
    }

    /**
     * Programs the timer only when both times were found; otherwise the hardware is left untouched
     * and the missing values are logged.
     */
    public void scheduleNextPowerOnOff() {
        Logger.t(TAG).d("进入gpx定时开关机处理");
        findNextDayOffTime();
        if (boot_time != null && shutdown_time != null) {
            programTimer(boot_time, shutdown_time);
        } else {
            Logger.t(TAG).d("gpx === > 未找到开关机时间;boot_time=" + boot_time +";shutdown_time" + shutdown_time);
        }
    }

    /**
     * Turns today into 1 (Monday) to 7 (Sunday), then walks forward day by day. It first finds the
     * earliest off time later than now, then the earliest on time later than that off time,
     * starting on the same day. Results go into shutdown_time and boot_time, which stay null when
     * not found.
     */
    public void findNextDayOffTime() {
        dao = new WeekmissDao(context);
        Date date = new Date();
        Calendar current = Calendar.getInstance();
        int hh = current.get(Calendar.HOUR_OF_DAY);
        int mm = current.get(Calendar.MINUTE);

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to
        // 6, and the switch only changes Sunday from 0 to 7.
        int week = (c.get(Calendar.DAY_OF_WEEK) - 1);
        cls = new ArrayList<Weekmiss>();
        cls.clear();

        switch (week) {
            case 0:
                week = 7;
                break;
            case 1:
                week = 1;
                break;
            case 2:
                week = 2;
                break;
            case 3:
                week = 3;
                break;
            case 4:
                week = 4;
                break;
            case 5:
                week = 5;
                break;
            case 6:
                week = 6;
                break;
            default:
                week = 0;
        }

        // count is the number of days ahead of today; it starts at -1 so the first pass makes it
        // 0.
        int count = -1;
        // Current time in the same hour-then-two-digit-minute form that findMinTime builds, e.g.
        // 9:05 becomes 905.
        int now = makeTimeInt(hh, mm);
        // Reset so values from an earlier call don't carry into this one.
        shutdown_time = null;
        boot_time = null;
        int next_on = 0;
        // Covers today through the same weekday one week later: eight days with count 0 to 7, plus
        // any repeats made by i--.
        for (int i = week; i <= week + 7; i++) {
            count++;

            // Wraps the day past Sunday. Starting on Saturday (6), the order is 6, 7, 1, 2 and so
            // on. i itself runs on, so the loop ends after a week.
            int day = i;
            if (day > 7) {
                day -= 7;
            }

            List<Weekmiss> data = dao.findlogAll(day + "");
            // Days without rows are skipped, but count has already advanced, so later days keep
            // the right offset.
            if (data.size() == 0) {
                continue;
            }

            if (shutdown_time == null) {
                shutdown_time = findMinTime(now, listoff(data), count);
                if ("error".equals(shutdown_time)) {
                    shutdown_time = null;
                } else {
                    String hhmm[] = time(shutdown_time);
                    // next_on keeps the day offset, e.g. "42:30" becomes 4230, so on times on the
                    // same or later days compare on the same scale.
                    next_on = makeTimeInt(Integer.parseInt(hhmm[0]), Integer.parseInt(hhmm[1]));
                    // scan the same day again for the next boot time
                    count--;
                    i--;
                }
            } else {
                // Example: at 9:05 on a day with off 18:30 and on 07:00, the rescan finds no on
                // time after 1830. The next day's 07:00 encodes as 3100, so boot_time becomes
                // "31:00".
                boot_time = findMinTime(next_on, liston(data), count);
                if (!"error".equals(boot_time)) {
                    // Stops at the first day with an on time after the off time; if none appears
                    // in the range, boot_time stays null.
                    break;
                } else {
                    boot_time = null;
                }
            }
        }
    }

    /**
     * Encodes each "H:M" string as the hour plus 24 per day ahead, followed by a two-digit minute.
     * It sorts these and returns the smallest value strictly greater than now, back in "H:MM"
     * form. It returns "error" when nothing is later or the list is empty.
     */
    public String findMinTime(int now, List<String> timelist, int count) {
        int nextTime = 0;
        List<Integer> encodedTimes = new ArrayList<>();
        for (int i = 0; i < timelist.size(); i++) {
            String min = time(timelist.get(i))[1].length() > 1 ? time(timelist.get(i))[1] : "0" + time(timelist.get(i))[1];
            // Text concatenation, not addition: "18:5" with count 1 gives "42" + "05", so 4205.
            int encodedTime = Integer.parseInt(Integer.parseInt(time(timelist.get(i))[0]) + 24 * count + min);
            encodedTimes.add(encodedTime);
        }
        Collections.sort(encodedTimes);
        for (int j = 0; j < encodedTimes.size(); j++) {
            if (now < encodedTimes.get(j)) {
                nextTime = encodedTimes.get(j);
                break;
            }
        }
        // 0 doubles as "none found"; a real candidate can't be 0, since it must exceed now, which
        // is never negative.
        if (nextTime == 0) {
            return "error";
        }

        // Pads short values so there are two minute digits and at least one more character: 5
        // becomes "005" and returns "0:05", while 4230 returns "42:30".
        String bufferTime = ("" + nextTime).length() > 2 ? ("" + nextTime) : ("00" + nextTime);
        String minute = bufferTime.substring(bufferTime.length() - 2, bufferTime.length());

        String time = bufferTime.substring(0, bufferTime.length() - 2);
        time = time.equals("") ? "0" : time;
        return time + ":" + minute;

    }

    /**
     * Same encoding as findMinTime without the day offset: 7 and 5 give 705, 18 and 30 give 1830.
     */
    private int makeTimeInt(int hour, int minute) {
        return Integer.parseInt((hour + ("" + (minute < 10 ? ("0" + minute) : minute))));
    }

    public String[] time(String timeString) {
        return timeString.split(":");
    }

    /**
     * Both list builders replace the shared list_time field and return it, so a list must be used
     * before the next call rebuilds it.
     */
    public List<String> listoff(List<Weekmiss> data) {
        list_time = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            list_time.add(data.get(i).getOfftime());
        }
        return list_time;
    }

    public List<String> liston(List<Weekmiss> data) {
        list_time = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            list_time.add(data.get(i).getOntime());
        }
        return list_time;
    }

    /**
     * Logs both times, then always takes the state "1" path of setTime.
     */
    public void programTimer(String boot,String shutdown) {
        Logger.t(TAG).i("gpx_open_close:,%s", "boot_time :" + boot);
        Logger.t(TAG).i("gpx_open_close:,%s", "power off time :" + shutdown);
        setTime("1", boot, shutdown);

    }

    /**
     * Formats now with kk, whose hour runs 1 to 24, so midnight reads as 24; setupTimer maps that
     * back to 0. Any state other than "1" sends the fixed arguments 0, 4, 0, 4, 0 instead.
     */
    public void setTime(String state, String boot_time, String shutdown_time) {
        String nowtime = null;
        if ("1".equals(state)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            Calendar curDate = Calendar.getInstance();
            nowtime = formatter.format(curDate.getTime());
            if (boot_time != null && shutdown_time != null) {
                setupTimer(nowtime, boot_time, shutdown_time);
            } else {
                Log.i(TAG, "SMDT_service Time given to null\t,Please pass value again");
            }
        } else {
            Log.i(TAG, "定时开关机 Close the timer switch machine");
            setPowerOnOff((byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0);
        }
    }

    /**
     * Opens the device node, sends the five values with the file descriptor, closes it, and
     * returns 0 whatever the calls did.
     */
    int setPowerOnOff(byte boot_hour, byte boot_minute, byte shutdown_hour, byte shutdown_minute, byte weekday) {
        int app_fd = posix.open("/dev/McuCom", 3, 0666);
        posix.poweronoff(boot_hour, boot_minute, shutdown_hour, shutdown_minute, weekday, app_fd);
        posix.close(app_fd);
        return 0;
    }

    /**
     * Converts absolute times into offsets: boot becomes hours and minutes after shutdown, and
     * shutdown becomes hours and minutes after now. When an offset is under 3 minutes, weeks drops
     * from 3 to 0 and timer_state is set. Number parse errors are caught and logged, with no
     * hardware call.
     */
    private void setupTimer(String nowtime, String boot_time, String shutdown_time) {
        Log.i(TAG, "setup timer");
        boolean timer_state = false;

        try {
            // Keeps only the "HH:mm:ss" part of the formatted date-time.
            nowtime = nowstime(nowtime);
            int now_hour = Integer.parseInt(nowstimehour(nowtime));
            if (now_hour == 24) {
                now_hour = 0;
            } else {
                now_hour = Integer.parseInt(nowstimehour(nowtime));
            }

            // nowstimemin yields the minute field; nowstimehour leaves it as is, since it has no
            // colon.
            int now_min = Integer.parseInt(nowstimehour(nowstimemin(nowtime)));

            String hour_off = time(shutdown_time)[0];
            String minute_off = time(shutdown_time)[1];
            int shutdown_hour = Integer.parseInt(hour_off);
            int shutdown_minute = Integer.parseInt(minute_off);

            String hour_on = time(boot_time)[0];
            String minute_on = time(boot_time)[1];
            int boot_hour = Integer.parseInt(hour_on);
            int boot_minute = Integer.parseInt(minute_on);

            // Borrows an hour when the minutes would go negative: boot 31:00 after shutdown 18:30
            // gives 12 hours 30 minutes.
            if (boot_hour >= shutdown_hour) {
                if (boot_hour == shutdown_hour & boot_minute >= shutdown_minute) {
                    boot_hour = 0;
                    boot_minute -= shutdown_minute;
                } else if (boot_hour > shutdown_hour) {
                    if (boot_minute >= shutdown_minute) {
                        boot_hour -= shutdown_hour;
                        boot_minute -= shutdown_minute;
                    } else {
                        boot_hour = boot_hour - shutdown_hour - 1;
                        boot_minute = boot_minute - shutdown_minute + 60;
                    }
                }

                // Same hour as now: the hour offset is 0 and only the minute difference is sent.
                if (shutdown_hour == now_hour & shutdown_minute >= now_min) {
                    int weeks = 3;
                    if ((boot_hour == 0 && boot_minute < 3) || (shutdown_minute - now_min) < 3) {
                        weeks = 0;
                        timer_state = true;
                    }

                    logResult(1, setPowerOnOff((byte) boot_hour, (byte) boot_minute, (byte) 0, (byte) (shutdown_minute - now_min), (byte) weeks), timer_state ? 1 : 0);
                    Log.i(TAG, "1Switch machine set successfully----" + weeks);
                    Log.i(TAG, "" + boot_hour + "--" + boot_minute + "--" + 0 + "--" + (shutdown_minute - now_min));
                } else if (shutdown_hour > now_hour) {
                    if (shutdown_minute >= now_min) {
                        int weeks = 3;

                        if (boot_hour == 0 && boot_minute < 3 || ((shutdown_hour - now_hour == 0) && shutdown_minute - now_min < 3)) {
                            weeks = 0;
                            timer_state = true;
                        }

                        logResult(1, setPowerOnOff((byte) boot_hour, (byte) boot_minute, (byte) (shutdown_hour - now_hour), (byte) (shutdown_minute - now_min), (byte) weeks), timer_state ? 1 : 0);
                        Log.i(TAG, "2Switch machine set successfully----" + weeks);
                        Log.i(TAG, "" + boot_hour + "--" + boot_minute + "--" + (shutdown_hour - now_hour) + "--" + (shutdown_minute - now_min));
                    } else {
                        // Borrows an hour from the delay: at 9:45 with shutdown 18:30, this sends
                        // 8 hours 45 minutes.
                        int weeks = 3;

                        if ((boot_hour == 0 && boot_minute < 3) || ((shutdown_hour - now_hour - 1 == 0) && (shutdown_minute - now_min + 60 < 3))) {
                            weeks = 0;
                            timer_state = true;
                        }
                        
                        logResult(1, setPowerOnOff((byte) boot_hour, (byte) boot_minute, (byte) (shutdown_hour - now_hour - 1), (byte) (shutdown_minute - now_min + 60), (byte) weeks), timer_state ? 1 : 0);
                        Log.i(TAG, "3Switch machine set successfully----" + weeks);
                        Log.i(TAG, "" + boot_hour + "--" + boot_minute + "--" + (shutdown_hour - now_hour - 1) + "--" + (shutdown_minute - now_min + 60));
                    }
                } else {
                    // Reached when shutdown's hour is before now's hour, or in the same hour with
                    // its minute already passed; sends the fixed fallback arguments.
                    Log.i(TAG, "4Switch machine, Setup failed-");
                    logResult(0, setPowerOnOff((byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0), 0);
                }
            } else {
                // Reached when boot's hour is before shutdown's hour.
                Log.i(TAG, "5Switch machine, Setup failed");
                logResult(0, setPowerOnOff((byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0), 0);
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, "Time switch machine data errors");
            e.printStackTrace();
        }
    }

    /**
     * Only success decides the logged result. ret is ignored and timerState is just printed.
     */
    public void logResult(int success, int ret, int timerState) {
        System.out.println("==============" + timerState);
        String out = (success == 1) ? "OK" : "fail";
        Log.i(TAG, out);
    }

    /**
     * These split helpers expect the separator to be present; a missing part throws
     * ArrayIndexOutOfBoundsException, which the NumberFormatException catch in setupTimer does not
     * handle.
     */
    public String nowstime(String nowtime) {
        return nowtime.split(" ")[1];
    }

    public String nowstimehour(String time) {
        return time.split(":")[0];
    }

    public String nowstimemin(String time) {
        return time.split(":")[1];
    }
}
