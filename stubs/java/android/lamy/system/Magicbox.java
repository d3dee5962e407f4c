// Stands in for the DH board's system API (android.lamy.system.Magicbox): it keeps whether the
// navigation bar was hidden, the timed power-on it was given ("yyyy-MM-dd HH:mm:ss", null when
// off) and whether it was told to shut down.
package android.lamy.system;

public class Magicbox {
    public static boolean navigationBarHidden = false;
    public static String timmingPoweron = null;
    public static boolean shutDown = false;

    public static synchronized void hideNavigationBar() {
        navigationBarHidden = true;
    }

    public static synchronized boolean enableTimmingPoweron(String time) {
        timmingPoweron = time;
        return true;
    }

    public static synchronized boolean disableTimmingPoweron() {
        timmingPoweron = null;
        return true;
    }

    public static synchronized void shutdown(boolean confirm) {
        shutDown = true;
    }
}
