/*
 * Picks open and close times from weekly schedule entries, whose day of week is compared with
 * Calendar.DAY_OF_WEEK (Sunday is 1) and whose times are hour-minute pairs. findNearOpenCloseTime
 * and findCloseOpenDate find the next close after the current moment and the open that follows it.
 * They wrap into next week when nothing later remains, and addTime gives the day offsets for
 * findCloseOpenDate. The other methods group entries per code, list them from today onward or by
 * whether their close time has passed, and format times.
 */
package selmelia.classbrand.android.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.logger.Logger;

public class OpenClassTimeUtilts {
    private static final String TAG = "openClassTimeUtilts";

    public static Map<String, OpenCloseModel> findNearOpenCloseTime(List<OpenCloseModel> ros) {
        Map<String, OpenCloseModel> roMap = new LinkedHashMap<>();
        if (ros.size() == 1) {
            roMap.put(ros.get(0).getCode(),ros.get(0));
            return roMap;
        }
        // 当前时间
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);//周几
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY); //当前时 24小时制
        int currentMinute = calendar.get(Calendar.MINUTE);//分

        List<String> codes = new ArrayList<>();
        for (OpenCloseModel ro : ros) {
            if (!codes.contains(ro.getCode())) {
                codes.add(ro.getCode());
            }
        }
        OpenCloseModel close = null;
        OpenCloseModel open = null;
        // First pass, from today on: close becomes the first entry today whose close time is still
        // ahead, or else the first entry on a later day. open becomes the next entry after it.
        for (OpenCloseModel ro : ros) {
            if (ro.getDayOfWeek() < currentWeek) {
                continue;
            }
            if (close == null) {//开始找
                if (ro.getDayOfWeek() == currentWeek) {
                    if (ro.getCloseTime().getHour() > currentHour || (ro.getCloseTime().getHour() == currentHour && ro.getCloseTime().getMinus() > currentMinute)) {
                        close = ro;
                    }
                } else if (close == null) {
                    close = ro;
                }
            } else {
                open = ro;
            }
            if (close != null && open != null) {
                break;
            }
        }
        // Second pass wraps into next week. Earlier-day entries fill close if it is still empty,
        // and otherwise fill open. An entry dated today can only become open, and the first
        // later-day entry ends the scan.
        if (close == null || open == null) {
            for (OpenCloseModel ro : ros) {
                if (ro.getDayOfWeek() < currentWeek) {//下周
                    if (close == null) {
                        close = ro;
                    } else {
                        open = ro;
                        break;

                    }
                } else if (ro.getDayOfWeek() == currentWeek) {
                    if (close == null) {
                        continue;
                    }
                    open = ro;
                    if (close != null && open != null) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // Each code gets a fresh model with open's open time and close's close time; if either was
        // not found, null is returned instead of a map. Example: on Wednesday at 10:00, with a
        // Wednesday entry closing 17:00 followed by a Thursday entry, those two are paired.
        if (close != null && open!= null) {
            for (String code : codes) {
                OpenCloseModel openClose = new OpenCloseModel();
                openClose.setCode(code);
                openClose.setOpenTime(open.getOpenTime());
                openClose.setCloseTime(close.getCloseTime());
                roMap.put(code, openClose);
            }
            return roMap;
        } else {
            return null;
        }

    }

    /**
     * 每天都一样
     *
     * @param ros
     * @return
     */
    public static Map<String, OpenCloseModel> findOpenCloseTimeByOneDay(List<OpenCloseModel> ros) {
        // Keeps the first entry per code and copies each later entry's close time onto it, giving
        // the first open time and the last close time per code. The stored entries are the input
        // objects, changed in place.
        Map<String, OpenCloseModel> roMap = new LinkedHashMap<>();
        for (OpenCloseModel ro : ros) {
            if (roMap.containsKey(ro.getCode())) {
                roMap.get(ro.getCode()).setCloseTime(ro.getCloseTime());
            } else {
                roMap.put(ro.getCode(), ro);
            }
        }
        return roMap;
    }

    /**
     * Pads both parts to two digits: (9, 5) gives "09:05" and (14, 30) gives "14:30".
     */
    public static String makeHourMinute(int hour, int minute) {
        String time = "";
        if (hour >= 10) {
            time += hour + ":";
        } else {
            time += "0" + hour + ":";
        }
        if (minute >= 10) {
            time += minute;
        } else {
            time += "0" + minute;
        }
        return time;
    }

    public static Calendar[] findCloseOpenDate(Map<String, OpenCloseModel> openCloseModels) {
        if (openCloseModels == null || openCloseModels.size() < 1) {
            return new Calendar[]{null, null};
        }
        // Only the earliest weekday's times are used, placed on today's date with the current
        // seconds kept.
        List<OpenCloseModel> list = new LinkedList<>(openCloseModels.values());
        Collections.sort(list, new Comparator<OpenCloseModel>() {

            @Override
            public int compare(OpenCloseModel s1, OpenCloseModel s2) {
                return s1.getDayOfWeek() - s2.getDayOfWeek();
            }
        });

        Calendar close = Calendar.getInstance();
        Calendar open = Calendar.getInstance();

        close.set(Calendar.HOUR_OF_DAY, list.get(0).getCloseTime().getHour());
        close.set(Calendar.MINUTE, list.get(0).getCloseTime().getMinus());

        open.set(Calendar.HOUR_OF_DAY, list.get(0).getOpenTime().getHour());
        open.set(Calendar.MINUTE, list.get(0).getOpenTime().getMinus());
        // close moves to the next scheduled day after now, and open moves with it. open then moves
        // by the days from close's weekday to the next scheduled day, staying on close's day only
        // if open's time there is later.
        int add = addTime(close, Calendar.getInstance(), list);
        if (add > 0) {
            close.add(Calendar.DATE, add);
            open.add(Calendar.DATE, add);
        }
        int add2 = addTime(open, close, list);
        if (add2 > 0) {
            open.add(Calendar.DATE, add2);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        Logger.t(TAG).d("abd：close" + sdf.format(close.getTime()));
        Logger.t(TAG).d("abd：open" + sdf.format(open.getTime()));

        return new Calendar[]{close, open};
    }

    /**
     * Counts days from now's weekday to the first later scheduled day, or gives 0 when an entry
     * shares that weekday and c is still after now. Otherwise it wraps to the first entry next
     * week: Friday (6) with days 2 and 4 gives 7 - 6 + 2 = 3. Needs list sorted by day and
     * non-empty.
     */
    public static int addTime(Calendar c, Calendar now, List<OpenCloseModel> list) {

        int today = now.get(Calendar.DAY_OF_WEEK);
        int add = 0;
        boolean isAdd = false;
        for (OpenCloseModel model : list) {
            int dayOfWeek = model.getDayOfWeek();
            if (today < dayOfWeek) {
                add = dayOfWeek - today;
                isAdd = true;
            } else if (dayOfWeek == today && now.getTimeInMillis() < c.getTimeInMillis()) {
                //在当前周，并且没到今天
                isAdd = true;
                add = 0;
            }
            if (isAdd) {
                break;
            }
        }
        if (!isAdd) {
            add = 7 - today + list.get(0).getDayOfWeek();
        }
        return add;
    }


    /**
     * 返回用户能看到的最新MaxLength条的打卡信息
     *
     * @param roMap
     * @param maxLength
     * @return
     */
    public static List<OpenCloseModel> findNearOpenCloseTimeByOneDayInMaxLength(Map<String, OpenCloseModel> roMap, int maxLength) {
        // Takes map values in iteration order from today's weekday on, up to maxLength. It then
        // tops up with values dated before today, stopping at the first value dated today or
        // later, so earlier days come from the start of the map's order.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        List<OpenCloseModel> rosList = new ArrayList<>();
        for (OpenCloseModel openCloseModel : roMap.values()) {
            if (openCloseModel.getDayOfWeek() < day) {
                continue;
            }
            rosList.add(openCloseModel);
            if (rosList.size() >= maxLength) {
                break;
            }
        }
        if (rosList.size() < maxLength) {
            for (OpenCloseModel openCloseModel : roMap.values()) {
                if (openCloseModel.getDayOfWeek() >= day) {
                    break;
                }
                rosList.add(openCloseModel);
                if (rosList.size() >= maxLength) {
                    break;
                }
            }
        }
        return rosList;
    }


    /**
     * 取第一个code的开关机时间，未过关闭时间的排在前面，并把所有code加入days
     *
     * @param ros
     * @param days
     * @return
     */
    public static List<OpenCloseModel> findXwOpenCloseTime(List<OpenCloseModel> ros, Set<String> days) {
        // days collects every code, while firstCodeList keeps only entries that share the first
        // entry's code. An empty ros leaves both empty and returns an empty list.
        List<OpenCloseModel> firstCodeList = new ArrayList<>();
        String code = null;
        for (OpenCloseModel ro : ros) {
            if (code == null) {
                code = ro.getCode();
            }
            if (ro.getCode().equals(code)) {
                firstCodeList.add(ro);
            }
            days.add(ro.getCode());
        }

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY); //当前时 24小时制
        int minute = calendar.get(Calendar.MINUTE);

        // Entries whose close time is still ahead come first, counting the current minute as
        // ahead, then those already passed, each group in input order. At 12:30, closes at 12:30,
        // 12:00 and 18:00 are ordered 12:30, 18:00, 12:00.
        List<OpenCloseModel> ordered = new ArrayList<>();
        for (OpenCloseModel o : firstCodeList) {
            if (o.getCloseTime().getHour() >= hour) {
                if (o.getCloseTime().getHour() == hour && o.getCloseTime().getMinus() < minute) {
                    continue;
                } else {
                    ordered.add(o);
                }
            }
        }

        for (OpenCloseModel o : firstCodeList) {
            if (o.getCloseTime().getHour() < hour || (o.getCloseTime().getHour() == hour && o.getCloseTime().getMinus() < minute)) {
                ordered.add(o);
            }
        }
        return ordered;
    }
}
