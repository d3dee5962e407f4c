/*
 * Reads card-reader bytes from a serial input stream on its own thread and assembles them into
 * packets of two framings, selected by the header byte 0x02 or 0x7F. Each packet is checked by its
 * length and an XOR checksum, and the 0x02 framing also by an end byte. Four id bytes of a valid
 * packet become a ten-digit decimal card number passed to SerialPortListener.onSearchIcCard. The
 * assembly state (packetList, packetHeader, packetTotalLength, redundancyIndex) persists across
 * reads, so a packet may arrive split over several read calls. A packet that fails a check is
 * dropped, scanning resumes at the next header byte, and the loop ends when the thread is
 * interrupted.
 */
package selmelia.classbrand.android.readthread;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import selmelia.classbrand.android.logger.Logger;

/**
 * 读卡线程
 **/
public class ReadICThread extends Thread {
    /**
     * 艾博德最大包长度
     */
    private final byte S7304D_DATA_MAX_SIZE = 0x20;
    /**
     * Together with S7304D_DATA_MAX_SIZE this bounds the length byte of a 0x02 packet to 9..32;
     * the parser reuses it so its index arithmetic stays inside the list.
     */
    private final byte S7304D_DATA_MIN_SIZE = 0x09;
    /**
     * 艾博德数据包包头
     */
    private final byte S7304D_DATA_HEADER = 0x02;
    /**
     * 艾博德数据包最后一个字节
     */
    private final byte S7304D_DATA_END = 0x03;
    /**
     * Mifare 1K
     */
    private final byte S7304D_TYPE_MIFARE_1K = 0x01;
    /**
     * EM4100
     */
    private final byte S7304D_TYPE_EM4100 = 0x02;
    /**
     * Mifare 4K
     */
    private final byte S7304D_TYPE_MIFARE_4K = 0x03;
    /**
     * HID
     */
    private final byte S7304D_TYPE_HID = 0x10;
    /**
     * T5567
     */
    private final byte S7304D_TYPE_T5567 = 0x11;
    /**
     * 第二代身份证
     */
    private final byte S7304D_TYPE_IDENTITY_CARD = 0x20;
    /**
     * ISO1443B
     */
    private final byte S7304D_TYPE_ISO14443B = 0x21;
    /**
     * FeliCa 卡
     */
    private final byte S7304D_TYPE_FELICA = 0x22;
    /**
     * 15693
     */
    private final byte S7304D_TYPE_15693 = 0x30;
    /**
     * CPU 卡
     */
    private final byte S7304D_TYPE_CPU = 0x50;
    /**
     * 扇区信息
     */
    private final byte S7304D_TYPE_SECTOR_INFO = 0x51;
    /**
     * 键盘数据
     */
    private final short S7304D_TYPE_KEYBOARD_DATA = 0xFF;

    /**
     * 读卡包头
     */
    private final byte Y13R_DATA_HEADER = 0x7f;
    /**
     * 读卡包头最小长度
     */
    private final byte Y13R_DATA_MIN_SIZE = 0x09;
    /**
     * 读卡包头最大长度
     */
    private final byte Y13R_DATA_MAX_SIZE = 0x7e;
    /*
     * 日志的输出标志
     */
    private static final String TAG = "ReadICThread";
    /*
     * 串口输入流
     */
    private final InputStream mInputStream;
    /*
     * 数据包字节列表
     */
    private List<Byte> packetList = new ArrayList<>();
    /*
     * 读卡监听
     */
    private SerialPortListener listener;
    /*
     * 存储读取到的字节
     */
    private byte[] buffer = new byte[S7304D_DATA_MAX_SIZE];
    /*
     * 报头字节
     */
    private byte packetHeader = 0x00;

    /*
     * 包总长度
     */
    private byte packetTotalLength;
    /*
     * 冗余数据的数量
     */
    private int redundancyIndex = 0;

    /**
     * If mInputStream is null, run only idles in two-second sleeps; with a null listener, packets
     * are still parsed but no card number is delivered.
     */
    public ReadICThread(InputStream mInputStream, SerialPortListener listener) {
        this.mInputStream = mInputStream;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The thread is built without a Runnable, so this call does nothing.
        super.run();
        // sleep clears the interrupted flag when it throws; the catch below sets it again, so an
        // interrupt during sleep ends the loop too.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (mInputStream != null && packetList != null) {
                    int byteCount = 0;
                    try {
                        // buffer holds 32 bytes, the largest 0x02 packet, but a read may return
                        // part of a packet or bytes of several packets, which the loop below
                        // handles one at a time.
                        byteCount = mInputStream.read(buffer);
                    } catch (IOException e) {
                        // A failed read keeps any partly built packet and retries after two
                        // seconds.
                        sleep(2000);
                        continue;
                    }
                    if (byteCount <= 0) {
                        // Zero or end-of-stream (-1) means no data arrived, so a half-built packet
                        // is discarded rather than joined with later bytes.
                        if (packetList.size() > 0) {
                            packetList.clear();
                        }
                        sleep(80);
                        continue;
                    }
			/*此处代码主要用于区分不同包混合数据包的处理方式
				*先提取包头,然后根据对应的数据包的规则对该数据包的结构进行分级管理.
				*对于每级,都存在不同的处理方式,*/
                    for (int i = 0; i < byteCount; i++) {
                        int index = packetList.size();
                        /**
                         * 不同包格式不同在于包头的格式不同
                         */
                        if (index <= 0) {
                            // Bytes before a header are skipped, so after a dropped packet the
                            // stream resynchronises on the next 0x02 or 0x7F.
                            if (buffer[i] == S7304D_DATA_HEADER || buffer[i] == Y13R_DATA_HEADER) {
                                packetList.add(buffer[i]);
                                packetHeader = buffer[i];
                            }
                        } else {
                            switch (packetHeader) {
                                case S7304D_DATA_HEADER:
                                    if (index == 1) {
                                        // Here the length byte counts the whole frame. It is a
                                        // signed byte, so values 0x80 and above are negative and
                                        // fail the minimum check. Example: 0x09 gives header,
                                        // length, payload at indexes 2..6, checksum at 7 and end
                                        // byte at 8.
                                        packetTotalLength = buffer[i];
                                        if (packetTotalLength < S7304D_DATA_MIN_SIZE
                                                || packetTotalLength > S7304D_DATA_MAX_SIZE) {
                                            packetList.clear();
                                        } else {
                                            packetList.add(buffer[i]);
                                        }
                                    }else if (index < packetTotalLength - 2) {
                                        packetList.add(buffer[i]);
                                    } else if (index == packetTotalLength - 2) {
                                        // The checksum is the XOR of the length byte and all
                                        // payload bytes, indexes 1 through L-3; the header is
                                        // excluded.
                                        int checkedCheckSumValue = checkSum(packetList, 1, packetTotalLength - 3);
                                        if (buffer[i] != checkedCheckSumValue) {
                                            packetList.clear();
                                        } else {
                                            packetList.add(buffer[i]);
                                        }
                                    } else if (index == packetTotalLength - 1) {
                                        if (S7304D_DATA_END == buffer[i]) {
                                            packetList.add(S7304D_DATA_END);
                                            // A wrong end byte drops the packet without parsing;
                                            // either way the list is cleared below.
                                            packetParseWhitS7304D(packetList);
                                        }
                                        //清空列表
                                        packetList.clear();
                                    } else if (index >= packetTotalLength) {
                                        packetList.clear();
                                    }
                                    break;
                                case Y13R_DATA_HEADER:
                                    if (index == 1) {
                                        // In this framing the length byte excludes the header and
                                        // itself, hence +2. The sum is cast to byte, so a length
                                        // byte of 0x7E gives 0x80, which is negative and fails the
                                        // 9..126 range.
                                        packetTotalLength = (byte) (buffer[i] + 2);
                                        if (packetTotalLength >= Y13R_DATA_MIN_SIZE
                                                && packetTotalLength <= Y13R_DATA_MAX_SIZE) {
                                            packetList.add(buffer[i]);
                                        } else {
                                            packetList.clear();
                                        }
                                    } else if (index == 2) {
                                        // Byte 2 is kept unconditionally and resets the stuffing
                                        // marker, so a 0x7F here is plain data and never starts a
                                        // pair.
                                        packetList.add(buffer[i]);
                                        redundancyIndex = 0;
                                    } else if (index < packetTotalLength - 1) {
                                        // Escaping of 0x7F in the body: the first 0x7F is kept and
                                        // redundancyIndex is set to the index the next byte will
                                        // get. If that next byte is also 0x7F, it is dropped and
                                        // the marker reset. So 7F 7F in the stream yields one
                                        // 0x7F, and the dropped byte does not count toward the
                                        // length.
                                        if (buffer[i] == Y13R_DATA_HEADER) {
                                            if (redundancyIndex == index) {
                                                redundancyIndex = 0;
                                            } else {
                                                packetList.add(buffer[i]);
                                                redundancyIndex = index + 1;
                                            }
                                        } else {
                                            packetList.add(buffer[i]);
                                        }
                                    } else if (index == packetTotalLength - 1) {
                                        // XOR over indexes 1 to L-2, length byte included and
                                        // header excluded; with L = 9 that is indexes 1..7 checked
                                        // against the byte arriving at index 8. Whether it matches
                                        // or not, the list is cleared after this byte.
                                        int checkedCheckSumValue = checkSum(packetList, 1, index - 1);
                                        if (buffer[i] == checkedCheckSumValue) {
                                            packetList.add(buffer[i]);
                                            packetParseWhitY13R(packetList);
                                        }
                                        packetList.clear();
                                    } else if (index >= packetTotalLength) {
                                        packetList.clear();
                                    }
                                    break;
                                default:
                                    packetList.clear();
                                    break;
                            }
                        }
                    }
                }else{
                    sleep(2000);
                }
            } catch (InterruptedException e) {
                Logger.t(TAG).e("艾博德InterruptedException");
                interrupt();
            }catch (Exception e){
                // Any other exception, from parsing or from the listener, is printed and the loop
                // carries on with the current packet state.
                e.printStackTrace();
            }
        }
    }

    /**
     * 校验和(异或)
     */
    private byte checkSum(List<Byte> packetList, int start, int end) {
        // XOR is order-independent, and a range with start greater than end leaves the result 0.
        byte result = 0;
        for (int i = start; i <= end; i++) {
            result ^= packetList.get(i);
        }
        return result;
    }

    private void packetParseWhitS7304D(List<Byte> packetList) {
        int listSize = packetList.size();
        if (listSize < S7304D_DATA_MIN_SIZE) {//防止数据包过小运行出错
            return;
        }
        // For a 0x02 packet of size L, the last payload byte sits at L-3, before the checksum and
        // end byte. The id is the four bytes L-6..L-3 read in order, most significant first; with
        // L = 9 that is indexes 3..6.
        int lastDataIndex = packetList.size() - 3;
        StringBuilder sbID0 = new StringBuilder();
        //试试大端的
        for (int i = lastDataIndex - 3; i <= lastDataIndex; i++) {

            // Masking with 0xFF maps negative bytes to 0..255, so each byte gives one or two hex
            // digits and is padded to two; four bytes always make eight digits.
            String hexString = Integer.toHexString(packetList.get(i).intValue() & 0xFF);
            switch (hexString.length()) {
                case 1:
                    sbID0.append("0");
                    sbID0.append(hexString);
                    break;
                case 2:
                    sbID0.append(hexString);
                    break;
                default:
                    return;
            }
        }
        hexStringToInteger(sbID0.toString());
    }

    private void packetParseWhitY13R(List<Byte> packetList) {
        int listSize = packetList.size();
        if (listSize < Y13R_DATA_MIN_SIZE) {//防止数据包过小运行出错
            return;
        }
        StringBuilder sbID0 = new StringBuilder();
        // The id's last byte is at size-2, just before the checksum, and the four bytes
        // size-5..size-2 are read backwards, so the packet stores the id least significant first.
        // Example: bytes 05 AB 12 00 at indexes 4..7 of a 9-byte packet give "0012ab05".
        int packetIndex = listSize - 2;
        int endIndex = packetIndex - 3;
        for (int i = packetIndex; i >= endIndex; i--) {
            String hexString = Integer.toHexString(packetList.get(i).intValue() & 0xFF);
            switch (hexString.length()) {
                case 1:
                    sbID0.append("0");
                    sbID0.append(hexString);
                    break;
                case 2:
                    sbID0.append(hexString);
                    break;
                default:
                    return;
            }
        }
        hexStringToInteger(sbID0.toString());
    }

    /**
     * 16进制转10进制位数不全10位补零!
     */
    private void hexStringToInteger(String hexString) {
        // Every candidate id is logged at error level before any check.
        Logger.t(TAG).e("进入测试新班牌--" + hexString);
        // Only eight hex digits (four bytes) are accepted. The largest, ffffffff, is 4294967295,
        // ten digits, so %010d always yields exactly ten characters. Example: "0012ab05" is
        // 1223429, formatted "0001223429".
        if (!TextUtils.isEmpty(hexString) && hexString.length() == 8) {
            String cardNo = null;
            try {
                cardNo = String.format("%010d", Long.parseLong(hexString, 16));
            } catch (Exception e) {
                // If the hex text does not parse, this card read is dropped without notice.
                return;
            }
            if (!TextUtils.isEmpty(cardNo) && listener != null) {
                listener.onSearchIcCard(cardNo);
            }
        } else {
            return;
        }
    }
}
