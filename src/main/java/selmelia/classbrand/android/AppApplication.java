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

    private SerialPort mSerialPort = null;
    private SerialPort mSerialPort2 = null;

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
        if (index == 2) {
            if (mSerialPort2 == null || isRefresh) {
                if (mSerialPort2 != null) {
                    mSerialPort2.close();
                    mSerialPort2 = null;
                }
                mSerialPort2 = openSerialPort(R.string.portKey2);
            }
            return mSerialPort2;
        }
        if (mSerialPort == null || isRefresh) {
            if (mSerialPort != null) {
                mSerialPort.close();
                mSerialPort = null;
            }
            mSerialPort = openSerialPort(R.string.portKey);
        }
        return mSerialPort;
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
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
        if (mSerialPort2 != null) {
            mSerialPort2.close();
            mSerialPort2 = null;
        }
    }
}
