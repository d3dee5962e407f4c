// Stands in for usb-serial-for-android's UsbSerialPort (not served by a registry): once opened, it
// carries bytes to and from the card reader on its device (YDCardReader); read takes what the
// reader has answered so far and doesn't wait.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import cn.net.zalvovo.lib.YDCardReader;

import java.io.IOException;

public class UsbSerialPort {
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final UsbSerialDriver mDriver;
    private UsbDeviceConnection mConnection;

    UsbSerialPort(UsbSerialDriver driver) {
        mDriver = driver;
    }

    public UsbSerialDriver getDriver() {
        return mDriver;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        if (connection == null) {
            throw new IOException("no connection to " + mDriver.getDevice().getDeviceName());
        }
        mConnection = connection;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        reader();
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        reader().receive(src);
        return src.length;
    }

    public int read(byte[] dest, int timeoutMillis) throws IOException {
        return reader().send(dest);
    }

    private YDCardReader reader() throws IOException {
        if (mConnection == null) {
            throw new IOException("port not open");
        }
        return YDCardReader.at(mDriver.getDevice().getDeviceName());
    }
}
