// Stands in for usb-serial-for-android's HexDump (not served by a registry): bytes as upper-case
// hex, plain or as a dump of 16 bytes a line, each line led by its offset.
package com.hoho.android.usbserial.util;

public class HexDump {
    public static String toHexString(byte[] array, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", array[i]));
        }
        return sb.toString();
    }

    public static String dumpHexString(byte[] array, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int line = 0; line < length; line += 16) {
            sb.append(String.format("\n0x%08X", line));
            for (int i = line; i < Math.min(line + 16, length); i++) {
                sb.append(String.format(" %02X", array[offset + i]));
            }
        }
        return sb.toString();
    }
}
