package selmelia.classbrand.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

import selmelia.classbrand.android.logger.AndroidLogAdapter;
import selmelia.classbrand.android.logger.DiskLogAdapter;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.online.OnlineStrategy;
import selmelia.classbrand.android.utils.AreaPackageConfig;

/**
 * Sets up logging (logcat and CSV files) and the online heartbeat, and keeps the two serial ports
 * open for the screens.
 */
public class AppApplication extends Application {

    private static AppApplication application;

    /** The open ports by index: 1 and 2. */
    private final SerialPort[] mSerialPorts = new SerialPort[3];

    public static AppApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SharedPreferences sp = getSharedPreferences("class_brand", MODE_PRIVATE);
        Logger.addLogAdapter(new AndroidLogAdapter());
        Logger.addLogAdapter(new DiskLogAdapter(sp));
        OnlineStrategy.newBuilder().build(this, sp);
    }

    /**
     * Port 1 (index 1) or port 2 (index 2) at the saved path and baud rate. An open port is reused
     * unless isRefresh, which closes it and opens it again.
     */
    public SerialPort getSerialPort(boolean isRefresh, int index) throws SecurityException, IOException, InvalidParameterException {
        int i = index == 2 ? 2 : 1;
        if (mSerialPorts[i] == null || isRefresh) {
            if (mSerialPorts[i] != null) {
                mSerialPorts[i].close();
                mSerialPorts[i] = null;
            }
            mSerialPorts[i] = openSerialPort(i == 2 ? R.string.portKey2 : R.string.portKey);
        }
        return mSerialPorts[i];
    }

    private SerialPort openSerialPort(int portKey) throws SecurityException, IOException, InvalidParameterException {
        SharedPreferences sp = getSharedPreferences("class_brand", MODE_PRIVATE);
        String path = sp.getString(getString(portKey), AreaPackageConfig.getDefaultPort());
        int baudrate = sp.getInt(getString(R.string.rateKey), AreaPackageConfig.getDefaultBaudrate());
        // No port chosen or no rate: the settings are wrong.
        if (path == null || path.length() == 0 || baudrate <= 0) {
            throw new InvalidParameterException();
        }
        return new SerialPort(new File(path), baudrate, 0);
    }

    public void closeSerialPort() {
        for (int i = 1; i < mSerialPorts.length; i++) {
            if (mSerialPorts[i] != null) {
                mSerialPorts[i].close();
                mSerialPorts[i] = null;
            }
        }
    }
}
