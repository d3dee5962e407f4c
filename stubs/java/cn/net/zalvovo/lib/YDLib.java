// Stands in for the USB card reader's helper library (cn.net.zalvovo.lib.YDLib): four-byte
// big-endian numbers and the frames' CRC-16 (CCITT: polynomial 0x1021, start 0xFFFF). A frame
// followed by its CRC, high byte first, gives CRC 0.
package cn.net.zalvovo.lib;

public class YDLib {
    public static long N4ToLong(byte[] buf, int offset) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (buf[offset + i] & 0xff);
        }
        return value;
    }

    public static void LongToN4(byte[] buf, int offset, long value) {
        for (int i = 3; i >= 0; i--) {
            buf[offset + i] = (byte) (value & 0xff);
            value >>= 8;
        }
    }

    public static short crc16(byte[] buf, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (buf[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
