/*
 * Drives a card reader over a USB serial port using framed request/response commands. Each
 * operation builds a command whose first byte is the opcode. onComm frames it with packData,
 * writes it, and collects the reply into the shared recvBuffer, where callers read byte 2 as
 * status and later bytes as data. onCheckHardware sets commandVersion, which findCard uses to
 * choose a one-command search or the request/anticoll/select sequence. Both paths leave the card
 * serial in cardSN. Separately, a Listener wired to a SerialInputOutputManager assembles frames
 * and broadcasts each as hex.
 */
package cn.net.zalvovo.reader;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import cn.net.zalvovo.lib.YDLib;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.HexDump;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;

public class YDReader {
    static private final String TAG = "YDReader";

    static private final byte CMD_APDU = 0x31;
    static private final byte CMD_CPUREQ = 0x32;
    static private final byte CMD_READ = 0x18;
    static private final byte CMD_WRITE = 0x19;
    static private final byte CMD_OPEN_LOCK = (byte) 0x90;
    static private final byte CMD_CLOSE_LOCK = (byte) 0x91;
    private final boolean isDebug = false;

    private final Context context;
    private final String path;
    private final UsbSerialPort port;
    /**
     * Stays 0 until onCheckHardware succeeds, which sends findCard down the slower three-command
     * path.
     */
    private int commandVersion = 0;
    private String hardwareVersion = "Unknown";
    private long cardSN = 0;
    /**
     * Opcode of the command in flight; onComm compares the reply's byte 1 against it.
     */
    private byte cmd = 0;
    /**
     * Created lazily at 128 bytes and reused for every reply. Callers read it only after onComm
     * returns 0, since a failed call can leave stale bytes from an earlier reply.
     */
    private byte recvBuffer[] = null;

    public YDReader(Context context, UsbSerialPort port) {
        this.context = context;
        this.port = port;
        this.path = port.getDriver().getDevice().getDeviceName();
        serialIO = new SerialInputOutputManager(port, new Listener());
    }

    public String getPath() {
        return path;
    }

    public void onCheckHardware() {
        //硬件自检
        if (onComm(new byte[]{(byte) 0x83}) != 0) {
            return;
        }
        // Combines reply bytes 2 and 3. For example, 0x01 and 0x02 give 0x10000 + 2 = 65538.
        commandVersion = (recvBuffer[2] & 0xff) * 0x10000;
        commandVersion += (recvBuffer[3] & 0xff);
        Log.i(TAG, "读卡器指令版本:" + commandVersion);
        // The hardware version is the text from byte 4 up to the first zero byte. If no zero
        // appears before recvLength, the previous value is kept.
        for (int i = 4; i < recvLength; i++) {
            if (recvBuffer[i] == 0) {
                hardwareVersion = new String(recvBuffer, 4, i - 4);
                Log.i(TAG, "读卡器底层版本:" + hardwareVersion);
                return;
            }
        }
    }

    public int openlock() {
        if (onComm(new byte[]{CMD_OPEN_LOCK}) != 0) {
            return -1;
        }
        return 0;
    }

    public int closelock() {
        if (onComm(new byte[]{CMD_CLOSE_LOCK}) != 0) {
            return -1;
        }
        return 0;
    }

    public int beep() {
        if (onComm(new byte[]{(byte) 0x8B, (byte) 0xC0, (byte) 0x00}) != 0) {
            return -1;
        }
        return 0;
    }

    public int findCard() {
        if (commandVersion < 1)
            return findCardSlower();
        else
            return findCardFast();
    }


    /**
     * Returns -1 on a communication failure, 1 when status bytes 2 and 3 are both 0xEE, and 0
     * otherwise.
     */
    public int findCpuCard() {
        if (onComm(new byte[]{CMD_CPUREQ}) != 0) {
            return -1;
        }
        if (recvBuffer[2] == (byte) 0xEE && recvBuffer[3] == (byte) 0xEE) {
            return 1;
        }
        return 0;
    }

    /**
     * The reply data length is the frame length byte minus 4 (length, opcode, and two CRC bytes).
     * For example, a length byte of 10 copies 6 bytes from offset 2. Because the byte is signed, a
     * length above 127 turns negative and is rejected.
     */
    public int apdu(int lenth, byte[] command, byte[] apdus) {
        byte[] commands = new byte[lenth + 1];
        commands[0] = CMD_APDU;
        System.arraycopy(command, 0, commands, 1, lenth);
        if (onComm(commands) != 0) {
            return -1;
        }
        lenth = recvBuffer[0] - 4;
        if (lenth < 0 || lenth > apdus.length || lenth + 2 > recvLength) {
            return -1;
        }
        System.arraycopy(recvBuffer, 2, apdus, 0, lenth);
        return lenth;
    }


    /**
     * A failure of request or anticoll, including a communication error, is reported as 1. A -1
     * from select is passed through unchanged.
     */
    private int findCardSlower() {
        if (request(1) != 0) {
            return 1;
        }
        if (anticoll((byte) 0x93, 0) != 0) {
            return 1;
        }
        return select((byte) 0x93, cardSN);
    }

    /**
     * Mode 1 sends 0x52; any other mode sends 0x26.
     */
    private int request(int mode) {
        byte[] commands = {0x10, 0x52};
        if (mode != 1) commands[1] = 0x26;
        if (onComm(commands) != 0) {
            return -1;
        }
        if (recvBuffer[2] == 0) return 0;
        return 1;
    }

    /**
     * The 0x93 in the literal is overwritten by level. On status 0, the four bytes from offset 3
     * become cardSN.
     */
    private int anticoll(byte level, int bits) {
        byte[] commands = {0x11, (byte) 0x93, 0};
        commands[1] = level;
        commands[2] = (byte) bits;
        if (onComm(commands) != 0) {
            return -1;
        }
        if (recvBuffer[2] == 0) {
            cardSN = YDLib.N4ToLong(recvBuffer, 3);
            return 0;
        }
        return 1;
    }

    private int select(byte level, long csn){
        byte[] commands = {0x13, 1, 0, 0, 0, 0};
        commands[1] = level;
        YDLib.LongToN4(commands, 2, csn);
        if (onComm(commands) != 0) {
            return -1;
        }
        if (recvBuffer[2] == 0) return 0;
        return 1;
    }

    public long getCardSN(){
        return cardSN;
    }

    private int findCardFast() {
        if (onComm(new byte[]{(byte) 0x80}) != 0) {
            return -1;
        }
        if (recvBuffer[2] == (byte) 0x00) {
            cardSN = YDLib.N4ToLong(recvBuffer, 3);
            return 0;
        }
        return 1;
    }

    /**
     * Type 0 selects 0x60, and any other value selects 0x61. The block address is sector*4, so
     * sector 3 gives 12. The 6 key bytes go at offset 3, and the card serial is stored big-endian
     * in bytes 9..12.
     */
    public int authSector(long cardSn, int sector, byte[] key, int type) {
        byte[] commands = new byte[13];
        commands[0] = 0x16;
        if (type == 0) commands[1] = 0x60;
        else commands[1] = 0x61;
        commands[2] = (byte) (sector * 4);
        System.arraycopy(key, 0, commands, 3, 6);
        commands[9] = (byte) ((cardSn >> 24) & 0xFF);
        commands[10] = (byte) ((cardSn >> 16) & 0xFF);
        commands[11] = (byte) ((cardSn >> 8) & 0xFF);
        commands[12] = (byte) (cardSn & 0xFF);
        if (onComm(commands) != 0) {
            return -1;
        }
        if (recvBuffer[2] == 0) return 0;
        return 1;
    }

    /**
     * The block address is sector*4+block, so sector 2, block 1 gives 9. On success, 16 data bytes
     * are copied from reply offset 3, so data must hold at least 16.
     */
    public int read(int sector, int block, byte[] data) {
        if (onComm(new byte[]{CMD_READ, (byte) (sector * 4 + block)}) != 0) {
            return -1;
        }
        if (recvBuffer[2] == 0) {
            System.arraycopy(recvBuffer, 3, data, 0, 16);
            return 0;
        }

        return 1;
    }

    /**
     * Sends 16 bytes of data after the opcode and block address, giving a fixed 18-byte command.
     */
    public int write(int sector, int block, byte[] data) {
        byte[] commands = new byte[18];
        commands[0] = CMD_WRITE;
        commands[1] = (byte) (sector * 4 + block);
        System.arraycopy(data, 0, commands, 2, 16);
        if (onComm(commands) != 0) {
            return -1;
        }
        if (recvBuffer[2] == 0) return 0;
        return 1;
    }

    static private final int READ_WAIT_MILLIS = 200;

    /**
     * Return codes: 0 for a valid reply, -1 for a timeout, -2 for a CRC failure, -3 for an opcode
     * mismatch, -4 for a reply that would overflow recvBuffer, and -10 for an IOException.
     */
    private int onComm(byte[] commands) {
        cmd = commands[0];
        byte[] data = packData(commands);
        byte[] newBuffer = new byte[128];
        recvLength = 0;
        if (recvBuffer == null) recvBuffer = new byte[128];
        try {
            port.write(data, READ_WAIT_MILLIS);

            // At least one read always happens. Because each read may block for up to 200 ms and
            // the loop only checks for 100 ms elapsed afterwards, a call can take longer than 100
            // ms.
            long start = SystemClock.uptimeMillis();
            do {
                int len = port.read(newBuffer, READ_WAIT_MILLIS);
                if (len > 0) {
                    if (len > recvBuffer.length - recvLength) {
                        Log.i(TAG, "recv lenght too long!");
                        return -4;
                    }
                    System.arraycopy(newBuffer, 0, recvBuffer, recvLength, len);
                    recvLength += len;
                    // The frame is complete once the received byte count reaches the length byte,
                    // read unsigned. A CRC computed over the whole frame, trailing CRC included,
                    // must then come to zero.
                    if (recvLength >= (recvBuffer[0] & 0xff)) {
                        if (YDLib.crc16(recvBuffer, 0, recvLength) != 0) {
                            Log.i(TAG, "接收数据CRC16校验失败");
                            return -2;
                        }
                        if (recvBuffer[1] != cmd) {
                            Log.i(TAG, "接收响应数据的指令不匹配");
                            return -3;
                        }
                        return 0;
                    }
                }
            } while (SystemClock.uptimeMillis() - start <= 100);
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -10;
        }
    }

    private int recvLength = 0;
    private byte[] recvBuffer2 = null;
    private int recvLength2 = 0;

    SerialInputOutputManager serialIO;

    /**
     * Keeps its own buffer and counter, separate from onComm's, so frames assembled here never mix
     * with command replies.
     */
    private class Listener implements SerialInputOutputManager.Listener {

        @Override
        public void onNewData(String path, byte[] data) {
            if (recvBuffer2 == null) {
                // Only the first chunk of a frame is checked: its first byte must be 1..120 and
                // sets the buffer size. Later chunks are appended without any header check.
                if (data[0] < 1 || data[0] > 120) return;
                recvBuffer2 = new byte[data[0]];
                recvLength2 = 0;
            }
            // On overflow the partial frame is dropped, so the next chunk is treated as the start
            // of a new frame.
            if (data.length > recvBuffer2.length - recvLength2) {
                Log.i(TAG, "recv lenght too long!");
                recvBuffer2 = null;
                recvLength2 = 0;
                return;
            }
            System.arraycopy(data, 0, recvBuffer2, recvLength2, data.length);
            recvLength2 += data.length;
            if (recvLength2 >= recvBuffer2[0]) {

                Log.v(TAG, "回调接收数据 path:" + path + " data:"
                        + HexDump.dumpHexString(recvBuffer2, 0, recvBuffer2[0] & 0xff));
                // Broadcasts exactly length-byte bytes as a hex string, together with the port
                // path. No CRC check is applied here, unlike onComm.
                Intent intent = new Intent();
                intent.setAction("cn.net.zalvovo.intent.serial.data");
                intent.putExtra("data", HexDump.toHexString(recvBuffer2, 0, recvBuffer2[0] & 0xff));
                intent.putExtra("path", path);
                context.sendBroadcast(intent);

                recvBuffer2 = null;
                recvLength2 = 0;
            }
        }

        @Override
        public void onRunError(Exception e) {

        }
    }


    /**
     * For example, payload {0x83} becomes FE 04 83 followed by two CRC bytes. The length byte
     * counts itself, the payload, and the CRC, but not 0xFE. The CRC covers the length byte and
     * payload and is stored high byte first.
     */
    private byte[] packData(byte[] data){
        byte[] out = new byte[data.length + 4];
        out[0] = (byte)0xfe;
        out[1] = (byte)(data.length + 3);
        System.arraycopy(data, 0, out, 2, data.length);
        short crc16 = YDLib.crc16(out, 1, data.length + 1);
        out[data.length + 2] = (byte)((crc16 >> 8) & 0xff);
        out[data.length + 3] = (byte)(crc16 & 0xff);
        return out;
    }

}
