package com.hikvision.dmb.time;

import android.os.TimeSwitchConfig;

/**
 * 和时间有关
 */
public class InfoTimeApi {

    /**
     * 设置时间
     * @param time 时间
     * @return 操作结果
     */
    public static int setTime(long time) {
        // The long value is forwarded unchanged; its unit and base are whatever the manager
        // expects.
        return InfoTimeManager.getInstance().setTime(time);
    }

    /**
     * 设置定时开关机的时间
     * @param onTime 开机时间
     * @param offTime 关机时间
     * @return 操作的结果
     */
    public static int setTimeSwitch(long onTime, long offTime) {
        // Both times go to the manager in the same order, on time first; nothing here checks that
        // they differ or are ordered.
        return InfoTimeManager.getInstance().setTimeSwitch(onTime, offTime);
    }

    /**
     * 清除定时开关机的时间
     * @return 操作的结果，true成功，false失败
     */
    public static boolean clearPlan() {
        return InfoTimeManager.getInstance().clearPlan();
    }

    /**
     * 获取已经设置的关机的时间
     * @return 返回已经设置的关机的时间
     */
    public static long getSetOffTime() {
        return InfoTimeManager.getInstance().getSetOffTime();
    }

    /**
     * 获取已经设置的开机的时间
     *@return 返回已经设置的开机的时间
     */
    public static long getSetOnTime() {
        return InfoTimeManager.getInstance().getSetOnTime();
    }

    /**
     * 获取硬件的时间
     *@return 返回时间时间,long类型的时间
     */
    public static long getRtcTime() {
        return InfoTimeManager.getInstance().getRtcTime();
    }
    
    /**
     * 获取定时开关机的时间
     */
    public static TimeSwitchConfig getTimeSwitch(){
        return InfoTimeManager.getInstance().getTimeSwitch();
    }
}
