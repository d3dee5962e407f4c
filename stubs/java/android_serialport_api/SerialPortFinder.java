// Stands in for android_serialport_api.SerialPortFinder of the serial-port library (no registry
// serves it): it lists the tty devices this machine has, /dev/tty* and the pseudo-terminals
// /dev/pts/N, sorted by path.
package android_serialport_api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialPortFinder {

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        File[] devs = new File("/dev").listFiles();
        if (devs != null) {
            for (File dev : devs) {
                if (dev.getName().startsWith("tty")) {
                    paths.add(dev.getAbsolutePath());
                }
            }
        }
        File[] pts = new File("/dev/pts").listFiles();
        if (pts != null) {
            for (File pt : pts) {
                if (pt.getName().matches("\\d+")) {
                    paths.add(pt.getAbsolutePath());
                }
            }
        }
        Collections.sort(paths);
        return paths.toArray(new String[0]);
    }
}
