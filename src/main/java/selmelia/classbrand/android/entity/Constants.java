/*
 * Holds app-wide constants: file locations under external storage, string flags, user-facing error
 * texts, broadcast action names, factory and manufacturer codes, numbered rules, device paths, and
 * a lookup map from factory code to display name. Paths built from Environment are fixed when the
 * class is first loaded. They reflect the storage location at that moment. The map is static, but
 * only the constructor fills it, so it stays empty until some code creates a Constants instance.
 */
package selmelia.classbrand.android.entity;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    public static final String SHARED_PREFERENCE_NAME = "class_brand";

    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

    public static final String APK_NAME = "classBrand.apk";

    /**
     * Ends with a slash, so a file name such as APK_NAME can be appended directly, giving SDCARD +
     * "/classBrand/classBrand.apk".
     */
    public static final String UPDATE_APK_PATH = SDCARD + "/classBrand/";

    /**
     * Boolean states kept as text, so they must be compared with equals rather than ==.
     */
    public static final String FALSE = "false";

    public static final String TRUE = "true";

    /**
     * The four request messages are Chinese texts shown to the user: server connection failed,
     * request exception, bad data from the server, and network unavailable.
     */
    public static final String REQUEST_ERROR = "连接服务器失败";

    public static final String REQUEST_EXCEPTION = "请求异常";

    public static final String REQUEST_DATA_ERROR = "服务器返回数据错误";

    public static final String REQUEST_NETWORK_ERROR = "网络不可用，请检查网络设置";

    /**
     * Orientation codes start at 1, so 0 matches neither.
     */
    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 2;

    /**
     * Action strings for internal broadcasts; sender and receiver only meet when both use the
     * exact same string.
     */
    public static final String ACTION_REFRESH_WEBVIEW = "action.refresh_webiew";

    public static final String ACTION_REFRESH_RULE = "action.refresh_rule";

    public static final String ACTION_REFRESH_PORT = "action.refresh_port";



    public static final String ACTION_FACE_MATCHED = "action.face.matched";

    public static final String ACTION_FACE_INIT_MATCHED = "action.face.init.matched";

    public static final String ACTION_TIME_OPEN_CLOSE = "action.time.open.close";

    /**
     * Signature-level permission (AndroidManifest.xml) that HomeActivity's receivers of the actions
     * above require of the sender, so that only this app can send them.
     */
    public static final String PERMISSION_INNER_BROADCAST = "selmelia.classbrand.android.permission.INNER_BROADCAST";


    /**
     * Factory codes are the numeric strings 1 to 12 plus 99. They are the keys of deviceNameMap,
     * and UrlConstants.factoryType picks one of them.
     */
    public static final String ECC_USE_FACTORY_1 = "1";

    public static final String ECC_USE_FACTORY_2 = "2";

    public static final String ECC_USE_FACTORY_3 = "3";

    public static final String ECC_USE_FACTORY_4 = "4";

    public static final String ECC_USE_FACTORY_5 = "5";

    public static final String ECC_USE_FACTORY_6 = "6";

    public static final String ECC_USE_FACTORY_7 = "7";

    public static final String ECC_USE_FACTORY_8 = "8";

    public static final String ECC_USE_FACTORY_9 = "9";

    public static final String ECC_USE_FACTORY_10 = "10";

    public static final String ECC_USE_FACTORY_11 = "11";

    public static final String ECC_USE_FACTORY_12 = "12";

    public static final String ECC_USE_FACTORY_99 = "99";

    /**
     * Manufacturer type codes are short letter strings, kept apart from the numeric factory codes;
     * no shown code links the two sets.
     */
    public static final String MANUFACTURWE_TYPE_DG = "DG";

    public static final String MANUFACTURWE_TYPE_ZH = "ZH";

    public static final String MANUFACTURWE_TYPE_SZYD = "SZYD";

    public static final String MANUFACTURWE_TYPE_HH = "HH";

    public static final String MANUFACTURWE_TYPE_ABD = "ABD";

    public static final String MANUFACTURWE_TYPE_DH = "DH";

    public static final String MANUFACTURWE_TYPE_XW = "XW";

    public static final String MANUFACTURWE_TYPE_GPX = "GPX";

    public static final String MANUFACTURWE_TYPE_HK = "HK";

    public static final String MANUFACTURWE_TYPE_YX = "YX";

    public static final String MANUFACTURWE_TYPE_HRA = "HRA";

    /**
     * OK and ZERO are strings, not ints, so they only match text values; OK has the same value "1"
     * as ECC_USE_FACTORY_1.
     */
    public static final String OK = "1";

    public static final String ZERO = "0";


    /**
     * Rule numbers run consecutively from 1 to 14 as plain ints.
     */
    public static final int RULE_1 = 1;

    public static final int RULE_2 = 2;

    public static final int RULE_3 = 3;

    public static final int RULE_4 = 4;

    public static final int RULE_5 = 5;

    public static final int RULE_6 = 6;

    public static final int RULE_7 = 7;

    public static final int RULE_8 = 8;

    public static final int RULE_9 = 9;

    public static final int RULE_10 = 10;

    public static final int RULE_11 = 11;

    public static final int RULE_12 = 12;

    public static final int RULE_13 = 13;

    public static final int RULE_14 = 14;

    /**
     * Float value 0.8, written with the f suffix so it stays a float.
     */
    public static final float SIMILAR_THRESHOLD = 0.8f;

    /**
     * The face image and user database directories both sit under an arcface folder on external
     * storage and end with a slash, so file names can be appended.
     */
    public static final String ImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/arcface/face_recognition_pic/";

    public static final String UserDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/arcface/face_user_db/";

    /**
     * Serial device nodes under /dev, plus a baud rate of 9600.
     */
    public static final String TTYS1 = "/dev/ttyS1";

    public static final String TTYS2 = "/dev/ttyS2";

    public static final String TTYS3 = "/dev/ttyS3";


    public static final int BAUDRATE = 9600;

    /**
     * Shared, mutable and unsynchronized; any code may add or overwrite entries.
     */
    public static Map<String, String> deviceNameMap = new HashMap<>();

    /**
     * Each construction puts the same 13 code-to-name entries, so building a second instance only
     * overwrites them with equal values. The entry for 99 is labelled "other", and the rest hold
     * device makers' names.
     */
    public Constants() {
        deviceNameMap.put(ECC_USE_FACTORY_1, "华瑞安");
        deviceNameMap.put(ECC_USE_FACTORY_2, "西沃");
        deviceNameMap.put(ECC_USE_FACTORY_3, "海康一代");
        deviceNameMap.put(ECC_USE_FACTORY_4, "海康二代(海康三代)");
        deviceNameMap.put(ECC_USE_FACTORY_5, "深圳一德");
        deviceNameMap.put(ECC_USE_FACTORY_6, "冠品信");
        deviceNameMap.put(ECC_USE_FACTORY_7, "银达");
        deviceNameMap.put(ECC_USE_FACTORY_8, "鸿合");
        deviceNameMap.put(ECC_USE_FACTORY_9, "艾博德");
        deviceNameMap.put(ECC_USE_FACTORY_10, "亿晟(臻汉-M8)(星马)(南翼)(卡得)(赢翔)");
        deviceNameMap.put(ECC_USE_FACTORY_11, "大华");
        deviceNameMap.put(ECC_USE_FACTORY_12, "东莞智慧班牌");
        deviceNameMap.put(ECC_USE_FACTORY_99, "其他");
    }
}
