package selmelia.classbrand.android.utils;

import selmelia.classbrand.android.AppApplication;
import selmelia.classbrand.android.R;
import selmelia.classbrand.android.enums.AreaTypeEnum;

/**
 * <p>描述：打包配置相关类
 */
public class AreaPackageConfig {

    /**
     * Cached after the first lookup. The area type comes from a string resource, so it is fixed
     * for a given build.
     */
    private static AreaTypeEnum currentEnum;

    public static AreaTypeEnum getCurrentEnum() {
        if (currentEnum == null)
            currentEnum = AreaTypeEnum.getAreaType(getAreaType());
        return currentEnum;
    }


    public static String getAreaType() {
        return AppApplication.getApplication().getResources().getString(R.string.areaType);
    }

    public static int getDefaultOrientation() {
        AreaTypeEnum byAreaType = getCurrentEnum();

        // Area types other than HANGWAI and DAQING get the HANGWAI value.
        switch (byAreaType) {
            case HANGWAI:
                return 1;
            case DAQING:
                return 2;
        }
        return 1;
    }
    /**
     * Default serial device path for each area. Unlisted areas use /dev/ttyS2.
     */
    public static String getDefaultPort() {
        AreaTypeEnum byAreaType = getCurrentEnum();
        switch (byAreaType) {
            case HANGWAI:
                return "/dev/ttyS2";
            case DAQING:
                return "/dev/ttyS3";
        }
        return "/dev/ttyS2";
    }
    /**
     * Every area currently uses 9600.
     */
    public static int getDefaultBaudrate() {
        AreaTypeEnum byAreaType = getCurrentEnum();
        switch (byAreaType) {
            case HANGWAI:
                return 9600;
            case DAQING:
                return 9600;
        }
        return 9600;
    }
    /**
     * DAQING uses rule 3. All other areas use rule 1.
     */
    public static int getDefaultRule() {
        AreaTypeEnum byAreaType = getCurrentEnum();
        switch (byAreaType) {
            case HANGWAI:
                return 1;
            case DAQING:
                return 3;
        }
        return 1;
    }
}
