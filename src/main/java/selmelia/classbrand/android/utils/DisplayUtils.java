/*
 * Converts between dp, sp and px with the application's display metrics, and reads or hides the
 * system status and navigation bars. Each conversion fetches the metrics afresh through
 * getDisplayMetrics. Bar heights come from platform dimension resources, found by reflection or by
 * name, and fall back to 0 when they cannot be read. The hide methods set a fixed group of system
 * UI visibility flags on a view, and the listener variant sets them again on every visibility
 * change.
 */
package selmelia.classbrand.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import selmelia.classbrand.android.AppApplication;
import selmelia.classbrand.android.logger.Logger;

/**
 * 尺寸转换工具类
 *
 */
public abstract class DisplayUtils {
    /**
     * 获取当前设备的屏幕信息
     *
     * @return 屏幕信息 DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        return AppApplication.getApplication().getResources().getDisplayMetrics();
    }

    /**
     * dp根据设备的屏幕像素密度转换为px
     *
     * @param dp
     * @return, px
     */
    public static float getPxByDp(float dp) {
        // At density 2.0, 16dp gives 32px; the fraction is kept, so callers round as they need.
        return dp * getDisplayMetrics().density;
    }

    /**
     * px根据设备的屏幕像素密度转换为dp
     *
     * @param px
     * @return , dp
     */
    public static float getDpByPx(float px) {
        return px / getDisplayMetrics().density;
    }

    /**
     * sp根据设备的屏幕像素密度转换为px
     *
     * @param sp
     * @return , px
     */
    public static float getPxBySp(float sp) {
        // scaledDensity includes the user's font scale: density 2.0 with font scale 1.15 turns
        // 10sp into 23px.
        return sp * getDisplayMetrics().scaledDensity;
    }

    /**
     * px根据设备的屏幕像素密度转换为sp
     *
     * @param px
     * @return , sp
     */
    public static float getSpByPx(float px) {
        return px / getDisplayMetrics().scaledDensity;
    }

    /**
     * Scales by screen width over 720: 10 becomes 15 on a 1080-pixel-wide screen and stays 10 on a
     * 720-wide one.
     */
    public static float getRealPx(float px) {
        return px * getDisplayMetrics().widthPixels / 720;
    }

    /**
     * Reads the status_bar_height id from the platform's internal dimen class by reflection, then
     * converts it to pixels with the caller's resources; any failure is printed and leaves the
     * result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object dimen = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimen = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(dimen).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Gives a height only when the resource exists and checkDeviceHasNavigationBar reports a bar,
     * so a device without one gets 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度  
        int height;
        if (resourceId > 0 && checkDeviceHasNavigationBar(context)) {
            height = resources.getDimensionPixelSize(resourceId);
        } else {
            height = 0;
        }
        return height;
    }

    /**
     * The framework's config_showNavigationBar value is the default, and it is false when that id
     * is missing. The qemu.hw.mainkeys system property, read by reflection, overrides it: "1"
     * means no bar and "0" means a bar. Any other value, or a reflection failure, keeps the
     * default.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;

    }

    /**
     * 设置虚拟按键隐藏下移方法（含监听设置）
     *
     * @param view
     */
    public static void setHideVirtualKeyAndLisener(final View view) {
        setHideVirtualKey(view);
        // The listener sets the flags again whenever the system changes UI visibility, such as
        // when the bars come back after a swipe.
        view.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Logger.t("BaseActivity").d("onSystemUiVisibilityChange:,%s", visibility);
                        setHideVirtualKey(view);
                    }
                });
    }
    public static void setHideVirtualKey(final View view) {
        // decorView是window中的最顶层view，可以从window中获取到decorView
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The two flag sets differ only in one flag: API 19 and above uses IMMERSIVE_STICKY where
            // older versions use LOW_PROFILE.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        view.setSystemUiVisibility(uiOptions);

    }

}
