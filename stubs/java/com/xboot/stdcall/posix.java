// Stands in for the GPX board's native posix calls (com.xboot.stdcall.posix) on the MCU device
// /dev/McuCom: open gives a descriptor, poweronoff writes the daily schedule (boot hour and minute,
// shutdown hour and minute, weekday) to the MCU, which keeps the last one in mcuSchedule; calls on
// a descriptor that isn't open give -1.
package com.xboot.stdcall;

import java.util.HashSet;
import java.util.Set;

public class posix {
    private static final Set<Integer> sOpen = new HashSet<>();
    private static int sNextFd = 3;

    public static byte[] mcuSchedule = null;

    public static synchronized int open(String path, int flags, int mode) {
        sOpen.add(sNextFd);
        return sNextFd++;
    }

    public static synchronized int poweronoff(byte bootHour, byte bootMinute, byte shutdownHour,
            byte shutdownMinute, byte weekday, int fd) {
        if (!sOpen.contains(fd)) {
            return -1;
        }
        mcuSchedule = new byte[]{bootHour, bootMinute, shutdownHour, shutdownMinute, weekday};
        return 0;
    }

    public static synchronized int close(int fd) {
        return sOpen.remove(fd) ? 0 : -1;
    }
}
