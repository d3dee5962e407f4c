/*
 * Two area types, each giving its own code, Chinese display name and int value through its own
 * method bodies; getAreaType maps a code string back to a constant.
 */
package selmelia.classbrand.android.enums;


public enum AreaTypeEnum {

    HANGWAI {

        @Override
        public String getCode() {
            return HANGWAI_CODE;
        }

        @Override
        public String getNameValue() {
            return HANGWAI_NAMW;
        }

        @Override
        public int getValue() {
            // getValue is written out for each constant, so it stays 0 and 1 even if the constants
            // are reordered, unlike ordinal().
            return 0;
        }
    },

    DAQING {

        @Override
        public String getCode() {
            return DAQING_CODE;
        }

        @Override
        public String getNameValue() {
            return DAQING_NAMW;
        }

        @Override
        public int getValue() {
            return 1;
        }
    };

    /**
     * Exact, case-sensitive match. Null, empty and unknown codes all fall back to HANGWAI, so
     * callers can't tell an unknown code from "hangwai".
     */
    public static AreaTypeEnum getAreaType(String code) {
        if (HANGWAI.getCode().equals(code)) {
            return HANGWAI;
        } else if (DAQING.getCode().equals(code)) {
            return DAQING;
        } else {
            return HANGWAI;
        }
    }

    public abstract String getCode();

    public abstract String getNameValue();

    public abstract int getValue();

    private static final String HANGWAI_CODE = "hangwai";
    private static final String HANGWAI_NAMW = "杭外";

    private static final String DAQING_CODE = "daqing";
    private static final String DAQING_NAMW = "大庆";
}
