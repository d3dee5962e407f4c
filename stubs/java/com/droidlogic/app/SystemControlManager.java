// Stands in for the DG board's com.droidlogic.app.SystemControlManager (the "972S" model's
// backlight control): keeps the backlight value it is given.
package com.droidlogic.app;

public class SystemControlManager {
    private static SystemControlManager sInstance;
    private int mBacklight;

    public static synchronized SystemControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new SystemControlManager();
        }
        return sInstance;
    }

    public synchronized void SetBacklight(int value, int mode) {
        mBacklight = value;
    }

    public synchronized int GetBacklight() {
        return mBacklight;
    }
}
