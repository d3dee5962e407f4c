/*
 * Schedule entry created only through newInstance, which sets the hour, minute and days without
 * checking their ranges. toString prints the minute unpadded: 7, 5 and an ArrayList of MON and FRI
 * give SDKTimeTable{7:5 [MON, FRI]}.
 */
package com.renvivex.sdk.model;

import java.util.List;

/**
 * A time of day (hour and minute) repeated on the given week days.
 */
public class SDKTimeTable {
    public int targetHour;
    public int targetMinus;
    public List<SDKWeekDay> repeatingDays;

    private SDKTimeTable() {
    }

    public static SDKTimeTable newInstance(int targetHour, int targetMinus, List<SDKWeekDay> repeatingDays) {
        SDKTimeTable table = new SDKTimeTable();
        table.targetHour = targetHour;
        table.targetMinus = targetMinus;
        // The list is stored, not copied, so later changes to the caller's list show up here.
        table.repeatingDays = repeatingDays;
        return table;
    }

    @Override
    public String toString() {
        return "SDKTimeTable{" + targetHour + ":" + targetMinus + " " + repeatingDays + "}";
    }
}
