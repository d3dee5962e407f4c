package cn.net.zalvovo.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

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

    @Test
    public void findsTheCardOnThePluggedInReader() {
        Application app = RuntimeEnvironment.getApplication();
        String path = "/dev/bus/usb/001/002";
        UsbDevice device = new UsbDevice.Builder(path, 0x0403, 0x6015, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[0], "", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

        YDReaderManager manager = new YDReaderManager(app);
        assertEquals(1, manager.readerCount());
        YDReader reader = manager.getReader(path);
        assertNotNull(reader);
        assertEquals(1, reader.findCard());

        YDCardReader.at(path).putCard(0x0A1B2C3DL);
        assertEquals(0, reader.findCard());
        assertEquals(0x0A1B2C3DL, reader.getCardSN());
        assertEquals(0, reader.beep());
    }
}
