/*
 * Process-wide singleton around the system WindowManager, used to add and remove overlay windows.
 */
package selmelia.classbrand.android.arcface.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗管理：通过应用的WindowManager添加、移除人脸识别窗口。
 */
public class FloatingManager {
    private static FloatingManager mInstance;
    private WindowManager mWindowManager;

    private FloatingManager(Context context) {
        // The application context keeps the singleton from holding an activity; the first caller's
        // context decides which is used.
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * synchronized makes the lazy creation happen only once when several threads ask at the same
     * time.
     */
    public static synchronized FloatingManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatingManager(context);
        }
        return mInstance;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        mWindowManager.addView(view, params);
    }

    public void removeView(View view) {
        mWindowManager.removeView(view);
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }
}
