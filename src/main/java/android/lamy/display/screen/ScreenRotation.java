package android.lamy.display.screen;

/**
 * A screen's rotation as Screen sends and reads it, in degrees. D_Unknow stands for an answer that
 * is none of the four; it has no degree to send.
 */
public enum ScreenRotation {
    D_0(0), D_90(90), D_180(180), D_270(270), D_Unknow(-1);

    private final int mDegree;

    ScreenRotation(int degree) {
        mDegree = degree;
    }

    public int degree() {
        return mDegree;
    }
}
