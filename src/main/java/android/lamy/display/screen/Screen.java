/*
 * Exposes per-index display operations as JSON requests to the "display" service, using one
 * BaseService handle obtained when the class loads. getScreen hands out one cached Screen per
 * index, after checking the index against getCount. Most instance methods send their own index
 * plus a method name, then read a single field from the reply. On a JSONException or LamyException
 * they print the trace, log an error and return a sentinel instead of throwing: false, -1, 0,
 * null, D_Unknow or UNKNOW, depending on the method.
 */
package android.lamy.display.screen;

import android.lamy.baseservice.BaseService;
import android.lamy.baseservice.exception.LamyException;
import android.lamy.utils.LamyLog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen {
    /**
     * Service name passed as the first argument of every request this class makes.
     */
    private static final String sSrvName = "display";
    private static final String TAG = "LamyScreen";
    /**
     * Per-index Screen cache, so repeated getScreen calls for one index return the same object;
     * access is guarded by synchronizing on the map itself.
     */
    private static HashMap<Integer, Screen> mScreenContainer = new HashMap<Integer, Screen>();
    /**
     * Assigned once in the static initializer and shared by all instances, so the service handle
     * is in place before any static or instance method runs.
     */
    private static BaseService mService = null;
    private int mScreenId = 0;

    private Screen(int id) {
        mScreenId = id;
    }

    static {
        mService = BaseService.getService();
    }

    /**
     * UNKNOW is what getBackLightState returns when the query or its reply fails.
     */
    public enum BackLightState {
        ON, OFF, UNKNOW
    }

    /**
     * Each call asks the service for the count first, so the bound is never stale. If the count
     * query fails it returns -1, and every index is then rejected. For example, with a count of 2,
     * index 1 is accepted and index 2 returns null.
     */
    public static Screen getScreen(int index) {
        if (index < 0 || index >= getCount()) {
            LamyLog.e(TAG, "invalid screen id: " + index);
            return null;
        }

        // The check and the insert happen under one lock, so two threads asking for the same index
        // cannot create two instances.
        synchronized (mScreenContainer) {
            if (!mScreenContainer.containsKey(index)) {
                mScreenContainer.put(index, new Screen(index));
            }

            return mScreenContainer.get(index);
        }
    }

    /**
     * Queries the service on every call with no parameters and reads "num"; -1 signals failure.
     */
    public static int getCount() {
        try {
            JSONObject ret = mService.request(sSrvName, "getScreenNum", null);

            return ret.getInt("num");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "get screen count failed");
        return -1;
    }

    public ScreenRotation getRotation() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);

            JSONObject ret = mService.request(sSrvName, "getRotation", param);

            // Only the exact values 0, 90, 180 and 270 map to a rotation; any other reply, such as
            // 45, is logged and becomes D_Unknow, the same value used for request failure.
            int degree = ret.getInt("rotation");
            switch (degree) {
                case 0:
                    return ScreenRotation.D_0;
                case 90:
                    return ScreenRotation.D_90;
                case 180:
                    return ScreenRotation.D_180;
                case 270:
                    return ScreenRotation.D_270;
                default:
                    LamyLog.e(TAG, "invalid rotation degree:" + degree);
                    return ScreenRotation.D_Unknow;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "getRotation failed");
        return ScreenRotation.D_Unknow;
    }

    public boolean setRotation(ScreenRotation rotation) {
        // D_Unknow is rejected before any request is built, so no service call is made for it.
        if (rotation == ScreenRotation.D_Unknow) {
            LamyLog.e(TAG, "invalid rotation gived when setRotation");
            return false;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);
            param.put("rotation", rotation.degree());

            // The reply is not inspected; success means only that no exception was thrown.
            mService.request(sSrvName, "setRotation", param);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "setRotation as " + rotation + " failed");
        return false;
    }

    /**
     * Splits the given path into its parent directory and file name, which the service receives as
     * separate fields; "/sdcard/shot.png" is sent as path "/sdcard" and name "shot.png".
     */
    public boolean takeShot(String path) {
        try {
            File f = new File(path);

            JSONObject param = new JSONObject();
            param.put("index", mScreenId);
            param.put("path", f.getParent());
            param.put("name", f.getName());

            LamyLog.d(TAG, "take screen shot path is " + f.getParent());

            mService.request(sSrvName, "takeScreenShot", param);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "takeShot of " + path + " failed");
        return false;
    }

    /**
     * Shares the "setBackLight" request with turnOffBackLight; only the boolean "on" field
     * differs.
     */
    public boolean turnOnBackLight() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);
            param.put("on", true);

            mService.request(sSrvName, "setBackLight", param);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "turnOnBackLight failed");
        return false;
    }

    public boolean turnOffBackLight() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);
            param.put("on", false);

            mService.request(sSrvName, "setBackLight", param);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "turnOffBackLight failed");
        return false;
    }

    /**
     * A failed query yields UNKNOW, which compares unequal to ON, so failure reads as false here.
     */
    public boolean isBackLightOn() {
        return getBackLightState() == BackLightState.ON;
    }

    public BackLightState getBackLightState() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);

            JSONObject ret = mService.request(sSrvName, "getBackLightState",
                    param);

            // Reads the boolean "on" field; a missing field throws JSONException and ends in
            // UNKNOW.
            return ret.getBoolean("on") ? BackLightState.ON
                    : BackLightState.OFF;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "get backlight state failed");
        return BackLightState.UNKNOW;
    }

    public int getBackLightBrightness() {
        LamyLog.e(TAG, "get backlight state failed");
        return -1;
    }

    public boolean setBackLightBrightness(int brightness) {
        LamyLog.e(TAG, "set backlight brightness to " + brightness + " failed");
        return false;
    }

    /**
     * Returns 0 on failure rather than -1, so callers must treat a zero width as an error.
     */
    public int getWidth() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);

            JSONObject ret = mService.request(sSrvName, "getWidth", param);
            return ret.getInt("width");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "get screen width failed");
        return 0;
    }

    public int getHeight() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);

            JSONObject ret = mService.request(sSrvName, "gethight", param);
            return ret.getInt("hight");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "get screen height failed");
        return 0;
    }

    /**
     * Parsing of the nested "screenparams" object is delegated to ScreenParameter.importFromJson;
     * null means the request or the lookup of that object failed.
     */
    public ScreenParameter getParameter() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);

            JSONObject ret = mService.request(sSrvName, "getScreenParameters",
                    param);

            return ScreenParameter
                    .importFromJson(ret.getJSONObject("screenparams"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "get screen parameter failed");
        return null;
    }

    public boolean setParameter(ScreenParameter p) {
        // A null export is treated as an invalid parameter; the check runs before the request is
        // built, so no service call is made.
        JSONObject screenparam = ScreenParameter.exportToJson(p);
        if (screenparam == null) {
            LamyLog.e(TAG, "invalid screen parameter:" + p);
            LamyLog.e(TAG, "set screen parameter failed");
            return false;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);
            param.put("screenparams", screenparam);

            mService.request(sSrvName, "setScreenParameters", param);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "set screen parameter failed");
        return false;
    }

    /**
     * Returns the raw integer "type" from the reply, or -1 on failure.
     */
    public int getType() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);

            JSONObject ret = mService.request(sSrvName, "getType", param);
            return ret.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "get screen type failed");
        return -1;
    }

    /**
     * The service method is "getFwVersion" and the reply field is "version"; -1 signals failure.
     */
    public int getFirmwareVersion() {
        try {
            JSONObject param = new JSONObject();
            param.put("index", mScreenId);

            JSONObject ret = mService.request(sSrvName, "getFwVersion",
                    param);
            return ret.getInt("version");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (LamyException e) {
            e.printStackTrace();
        }

        LamyLog.e(TAG, "get screen firmware version failed");
        return -1;
    }

    public static void main(String args[]) {
        if (Screen.getScreen(0) == null) {
            return;
        }

        ScreenParameter dp = new ScreenParameter();
        dp.brightness = 50;
        dp.contrast = 49;
        dp.saturation = 48;
        dp.hue = 47;
        dp.sharpness = 46;

        System.out.println("test pass");
    }
}
