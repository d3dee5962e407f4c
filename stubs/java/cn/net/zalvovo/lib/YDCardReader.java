// Stands in for the USB card reader itself, at the other end of a device's serial port. The host
// puts a card on the reader of a device (at(deviceName).putCard), where it stays. It takes
// YDReader's frames (0xFE, length, command, data, CRC) and answers [length, command, ...,
// CRC]: 0x83 with command version 1 and its name, 0x80 (find card) with status 0 and the card's
// serial number or status 1 when no card is on it, 0x8B (beep) with status 0. It has no lock,
// memory blocks or CPU cards: other commands answer status 1. Frames with a wrong CRC get no
// answer.
package cn.net.zalvovo.lib;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class YDCardReader {
    private static final Map<String, YDCardReader> sReaders = new HashMap<>();
    private static final byte[] NAME = "card reader stand-in".getBytes();

    private Long mCard = null;
    private final ByteArrayOutputStream mAnswer = new ByteArrayOutputStream();

    public static synchronized YDCardReader at(String deviceName) {
        YDCardReader reader = sReaders.get(deviceName);
        if (reader == null) {
            reader = new YDCardReader();
            sReaders.put(deviceName, reader);
        }
        return reader;
    }

    public synchronized void putCard(long serialNumber) {
        mCard = serialNumber;
    }

    /** A frame from the host. */
    public synchronized void receive(byte[] frame) {
        int length = frame.length;
        if (length < 5 || (frame[0] & 0xff) != 0xFE || (frame[1] & 0xff) != length - 1
                || YDLib.crc16(frame, 1, length - 1) != 0) {
            return;
        }
        byte cmd = frame[2];
        byte[] data;
        if (cmd == (byte) 0x83) {
            data = new byte[2 + NAME.length + 1];
            data[1] = 1;
            System.arraycopy(NAME, 0, data, 2, NAME.length);
        } else if (cmd == (byte) 0x80 && mCard != null) {
            data = new byte[5];
            YDLib.LongToN4(data, 1, mCard);
        } else if (cmd == (byte) 0x8B) {
            data = new byte[]{0};
        } else {
            data = new byte[]{1};
        }
        byte[] answer = new byte[data.length + 4];
        answer[0] = (byte) answer.length;
        answer[1] = cmd;
        System.arraycopy(data, 0, answer, 2, data.length);
        short crc = YDLib.crc16(answer, 0, answer.length - 2);
        answer[answer.length - 2] = (byte) (crc >> 8);
        answer[answer.length - 1] = (byte) crc;
        mAnswer.write(answer, 0, answer.length);
    }

    /** Moves up to dest.length bytes of the pending answer into dest; gives how many. */
    public synchronized int send(byte[] dest) {
        byte[] pending = mAnswer.toByteArray();
        int n = Math.min(dest.length, pending.length);
        System.arraycopy(pending, 0, dest, 0, n);
        mAnswer.reset();
        mAnswer.write(pending, n, pending.length - n);
        return n;
    }
}
