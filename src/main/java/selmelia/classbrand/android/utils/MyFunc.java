package selmelia.classbrand.android.utils;

/**
 * Conversions of the bytes read from card readers.
 */
public class MyFunc {

    /**
     * Two upper-case hex digits per byte, no separators: {0x0a, (byte) 0xff} gives "0AFF".
     */
    public static String ByteArrToHex(byte[] inBytArr) {
        StringBuilder strBuilder = new StringBuilder();
        for (byte b : inBytArr) {
            strBuilder.append(String.format("%02X", b & 0xff));
        }
        return strBuilder.toString();
    }
}
