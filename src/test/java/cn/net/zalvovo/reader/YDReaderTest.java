/*
 * Drives the reader manager and its readers against USB devices added to Robolectric's shadow
 * UsbManager. plugIn builds a device for a given path and registers it with or without permission.
 * The first test plugs in a permitted reader, gets it from the manager by path and puts a card
 * serial on the library reader at that path. The second plugs in two readers without permission,
 * then sends the permission broadcast for each one in turn and checks that the manager's count
 * grows by one each time.
 */
package cn.net.zalvovo.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import cn.net.zalvovo.lib.YDCardReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The USB card reader (type 7) through YDReaderManager and YDReader, as the host plugs it in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YDReaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);

    /**
     * Every device gets the same vendor and product ids and differs only by path; calling this
     * again for a path already added updates that device's permission, which the second test uses
     * to grant access.
     */
    private UsbDevice plugIn(String path, boolean permitted) {
        UsbDevice device = new UsbDevice.Builder(path, 0x0403, 0x6015, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[0], "", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    @Test
    public void findsTheCardOnThePluggedInReader() {
        String path = "/dev/bus/usb/001/002";
        plugIn(path, true);

        YDReaderManager manager = new YDReaderManager(app);
        assertEquals(1, manager.readerCount());
        YDReader reader = manager.getReader(path);
        assertNotNull(reader);
        // With no card on the reader findCard gives 1; once putCard places a serial at this path
        // it gives 0 and getCardSN returns that same serial.
        assertEquals(1, reader.findCard());

        YDCardReader.at(path).putCard(0x0A1B2C3DL);
        assertEquals(0, reader.findCard());
        assertEquals(0x0A1B2C3DL, reader.getCardSN());
        assertEquals(0, reader.beep());
    }

    @Test
    public void eachPermissionGrantAddsItsReader() {
        String[] paths = {"/dev/bus/usb/001/003", "/dev/bus/usb/001/004"};
        plugIn(paths[0], false);
        plugIn(paths[1], false);
        YDReaderManager manager = new YDReaderManager(app);
        for (int i = 0; i < 2; i++) { // the user grants one reader, then the other
            // The intent carries the device re-added with permission, and idling the main looper
            // lets registered receivers handle the broadcast before the count is read.
            app.sendBroadcast(new Intent("com.zalvovo.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE,
                    plugIn(paths[i], true)).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            shadowOf(Looper.getMainLooper()).idle();
            // One grant gives one reader and the second grant gives two, so the count is checked
            // as i + 1.
            assertEquals(i + 1, manager.readerCount());
        }
    }
}
