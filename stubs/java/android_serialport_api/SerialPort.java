// Stands in for android_serialport_api.SerialPort, the serial-port library whose JNI part opens and
// configures a tty device; no registry serves it. This stand-in opens the device path for reading
// and writing as a plain file, so a pseudo-terminal on this machine serves as a port; the baud
// rate and flags are not applied.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        mFileInputStream = new FileInputStream(device);
        mFileOutputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFileInputStream.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            mFileOutputStream.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
