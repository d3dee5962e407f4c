/*
 * Derives per-build defaults from the areaType string resource. getCurrentEnum maps it once
 * through AreaTypeEnum.getAreaType and caches the result in a static field, and each getter
 * switches on that cached value. Any area other than HANGWAI and DAQING falls back to the HANGWAI
 * values.
 */
package selmelia.classbrand.android.utils;

import selmelia.classbrand.android.AppApplication;
import selmelia.classbrand.android.R;
import selmelia.classbrand.android.entity.Constants;
import selmelia.classbrand.android.enums.AreaTypeEnum;

/**
 * <p>描述：打包配置相关类
 */
public class AreaPackageConfig {

    private static AreaTypeEnum currentEnum;

    public static AreaTypeEnum getCurrentEnum() {
        if (currentEnum == null)
            currentEnum = AreaTypeEnum.getAreaType(getAreaType());
        return currentEnum;
    }


    public static String getAreaType() {
        return AppApplication.getApplication().getResources().getString(R.string.areaType);
    }

    /**
     * Example: an areaType that maps to DAQING gives PORTRAIT here, TTYS3 as the port and RULE_3
     * as the rule.
     */
    public static int getDefaultOrientation() {
        AreaTypeEnum byAreaType = getCurrentEnum();

        switch (byAreaType) {
            case HANGWAI:
                return Constants.LANDSCAPE;
            case DAQING:
                return Constants.PORTRAIT;
        }
        return Constants.LANDSCAPE;
    }
    public static String getDefaultPort() {
        AreaTypeEnum byAreaType = getCurrentEnum();
        switch (byAreaType) {
            case HANGWAI:
                return Constants.TTYS2;
            case DAQING:
                return Constants.TTYS3;
        }
        return Constants.TTYS2;
    }
    /**
     * Every branch returns Constants.BAUDRATE, so the area does not change the baud rate.
     */
    public static int getDefaultBaudrate() {
        AreaTypeEnum byAreaType = getCurrentEnum();
        switch (byAreaType) {
            case HANGWAI:
                return Constants.BAUDRATE;
            case DAQING:
                return Constants.BAUDRATE;
        }
        return Constants.BAUDRATE;
    }
    public static int getDefaultRule() {
        AreaTypeEnum byAreaType = getCurrentEnum();
        switch (byAreaType) {
            case HANGWAI:
                return Constants.RULE_1;
            case DAQING:
                return Constants.RULE_3;
        }
        return Constants.RULE_1;
    }
}
