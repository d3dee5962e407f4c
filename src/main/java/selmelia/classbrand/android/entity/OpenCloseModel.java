/*
 * Describes one day's opening and closing times as a weekday code string plus two hour/minute
 * pairs; getDayOfWeek turns the code into a number through SDKWeekDay.
 */
package selmelia.classbrand.android.entity;

public class OpenCloseModel {

    TimeValue openTime;
    TimeValue closeTime;
    String code;

    public TimeValue getOpenTime() {
        return openTime;
    }

    public void setOpenTime(TimeValue openTime) {
        this.openTime = openTime;
    }

    public TimeValue getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(TimeValue closeTime) {
        this.closeTime = closeTime;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns 1 for "SUN" through 7 for "SAT", or 0 when the code is null or unknown.
     */
    public int getDayOfWeek() {
        return SDKWeekDay.getDayByCode(code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * TimeValue is a non-static inner class, so it is created here through this model instance;
     * the second argument goes into the field minus.
     */
    public void makeOpenTime(int hour, int minus) {
        this.openTime = new TimeValue(hour, minus);
    }

    public void makeCloseTime(int hour, int minus) {
        this.closeTime = new TimeValue(hour, minus);
    }

    /**
     * Needs both times set, otherwise it throws NullPointerException. The part after each colon is
     * not zero-padded, so code "MON" with 7:05 and 18:30 prints "MON-7:5-18:30".
     */
    @Override
    public String toString() {
        return code + "-" + openTime.hour +":"+ openTime.minus +"-"+ closeTime.hour +":"+ closeTime.minus;
    }

    public class TimeValue {
        int hour;
        int minus;

        public TimeValue() {

        }
        public TimeValue(int hour, int minus) {
            this.hour = hour;
            this.minus = minus;
        }
        public int getHour() {
            return hour;
        }
        public void setHour(int hour) {
            this.hour = hour;
        }
        public int getMinus() {
            return minus;
        }
        public void setMinus(int minus) {
            this.minus = minus;
        }
    }

    public static enum SDKWeekDay {
        SUN("SUN", 1),
        MON("MON", 2),
        TUES("TUES", 3),
        WED("WED", 4),
        THUR("THUR", 5),
        FRI("FRI", 6),
        SAT("SAT", 7);
        private String code;
        private int day;
        private SDKWeekDay(String code, int day ) {
            this.code = code;
            this.day = day;
        }
        /**
         * Linear scan with case-sensitive equals on each constant's code; equals(null) returns
         * false, so null falls through to 0. The numbering matches Calendar.DAY_OF_WEEK, with
         * Sunday first.
         */
        public static int getDayByCode(String code) {
            for (SDKWeekDay c : SDKWeekDay.values()) {
                if (c.code.equals(code)) {
                    return c.day;
                }
            }
            return 0;
        }
    }
}
