/*
 * Reads and writes two ints in the private preferences file named by APP_NAME. The face
 * orientation is stored as its numeric priority and mapped back to the enum on each read.
 */
package selmelia.classbrand.android.arcface.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.arcsoft.face.enums.DetectFaceOrientPriority;

/**
 * 人脸识别的配置，保存在应用的SharedPreferences中：检测的人脸角度和上次用到的trackId。
 */
public class ConfigUtil {
    private static final String APP_NAME = "class_brand";
    private static final String TRACK_ID = "trackID";
    private static final String FT_ORIENT = "ftOrient";

    public static void setTrackId(Context context, int trackId) {
        getSharedPreferences(context).edit().putInt(TRACK_ID, trackId).apply();
    }

    public static int getTrackId(Context context) {
        // Gives 0 when no trackId has been saved yet.
        return getSharedPreferences(context).getInt(TRACK_ID, 0);
    }

    public static void setFtOrient(Context context, int ftOrient) {
        getSharedPreferences(context).edit().putInt(FT_ORIENT, ftOrient).apply();
    }

    /**
     * A stored value that names no priority gives ASF_OP_ALL_OUT.
     */
    public static DetectFaceOrientPriority getDetectFaceOrientPriority(Context context) {
        // The default is ALL_OUT's own priority, so an unset key also ends at ALL_OUT, matched
        // inside the loop; the loop is a linear scan over every enum value.
        int ftOrient = getSharedPreferences(context).getInt(FT_ORIENT, DetectFaceOrientPriority.ASF_OP_ALL_OUT.getPriority());
        for (DetectFaceOrientPriority priority : DetectFaceOrientPriority.values()) {
            if (priority.getPriority() == ftOrient) {
                return priority;
            }
        }
        return DetectFaceOrientPriority.ASF_OP_ALL_OUT;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; the setters use apply(), which updates memory
        // at once and writes to disk in the background.
        return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }
}
