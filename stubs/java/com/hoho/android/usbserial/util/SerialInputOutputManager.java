// Stands in for usb-serial-for-android's SerialInputOutputManager (not served by a registry), in
// the form YDReader uses: its Listener gets the port's path with the data. YDReader builds one and
// never runs it, so it does nothing with the port and the listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

public class SerialInputOutputManager {
    public interface Listener {
        void onNewData(String path, byte[] data);

        void onRunError(Exception e);
    }

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
    }
}
