/*
 * Base activity that picks one card-reading back end from the stored factory type and turns its
 * input into calls on four abstract hooks that subclasses implement. onCreate loads the
 * preferences and then calls refreshPort. refreshPort stops the readers the other back ends use
 * and starts the chosen one: polling threads over one or two serial ports, a polling thread over a
 * USB reader manager, an IC-card thread driven by a listener, or two Nfc readers whose results
 * pass through a main-thread Handler. Threads, streams and Nfc listeners sit in shared fields, so
 * closeThread and closeStream can stop them by slot, and onDestroy releases them before the
 * application closes its serial ports. onResume also routes NFC intents to this activity while it
 * is in front.
 */
package selmelia.classbrand.android.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.lamy.nfc.Nfc;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import cn.net.zalvovo.reader.YDReaderManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

import selmelia.classbrand.android.AppApplication;
import selmelia.classbrand.android.R;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.readthread.ReadICThread;
import selmelia.classbrand.android.readthread.SerialPortListener;
import selmelia.classbrand.android.utils.AreaPackageConfig;

public abstract class SerialPortActivity extends BaseActivity {
    /**
     * Delay in milliseconds (25 * 1000 = 25,000) after which the Nfc branch posts its placeholder
     * messages 0 and 2.
     */
    public static final int DEFAULT_TEST_TIME_OUT = 25 * 1000;
    private static final String TAG = "serial-port-page";
    /**
     * Read from preferences in initData; the value 7 makes the plain serial branch also open port
     * 2 and start ReadThread2.
     */
    protected int rule;
    protected SharedPreferences sp;
    protected SerialPort mSerialPort, mSerialPort2;
    protected OutputStream mOutputStream, mOutputStream2;
    private InputStream mInputStream, mInputStream2;
    private ReadThread mReadThread;
    private ReadThread2 mReadThread2;
    private ReadThreadUsb3 mReadThread3;
    private ReadICThread mReadThread4;
    protected AppApplication mApplication;
    protected YDReaderManager yDReaderManager;
    private SerialPortListener listener;
    private boolean connected = false;
    /**
     * Kept after closeThread(5) detaches them, so refreshPort reuses the same Nfc(0) and Nfc(1)
     * objects instead of fetching new ones.
     */
    private Nfc mNfcLeft = null, mNfcRight = null;
    private NfcAdapter mNfcAdapter;
    /**
     * Relaunches getClass(), so it targets the concrete subclass; SINGLE_TOP makes a dispatched
     * tag reach the running instance instead of stacking a new one.
     */
    private PendingIntent pi;//启动该程序发送该intent
    private Handler mHandler = null;

    /**
     * Polls serial port 1 every 500 ms and passes each non-empty read to onDataReceived with index
     * 1, on this background thread rather than the UI thread.
     */
    private class ReadThread extends Thread {
        byte[] buffer = new byte[256];

        @Override
        public void run() {
            super.run();
            // Thread.sleep clears the interrupt flag when it throws, so the catch below sets it
            // again; without that the loop would keep running after interrupt().
            while (!isInterrupted()) {
                try {
                    if (mInputStream == null) {
                        Logger.t(TAG).i("串口1异常");
                        return;
                    }
                    Thread.sleep(500);
                    int size = 0;
                    if (mInputStream != null) {
                        size = mInputStream.read(buffer);
                    }
                    if (size > 0) {
                        // Only the bytes actually read are copied, so a 5-byte read yields a
                        // 5-byte array even though the buffer holds 256, and stale bytes from an
                        // earlier read never leak into it.
                        byte[] buf = new byte[size];
                        System.arraycopy(buffer, 0, buf, 0, buf.length);
                        onDataReceived(buf, size, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof InterruptedException) interrupt();
                }
            }
        }
    }

    /**
     * Same loop as ReadThread but for port 2, polling every 100 ms and reporting index 2; it is
     * started only when rule is 7.
     */
    private class ReadThread2 extends Thread {
        byte[] buffer = new byte[256];

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    if (mInputStream2 == null) {
                        Logger.t(TAG).i("串口2异常");
                        return;
                    }
                    Thread.sleep(100);
                    int size = 0;
                    if (mInputStream2 != null) {
                        size = mInputStream2.read(buffer);
                    }
                    if (size > 0) {
                        byte[] buf = new byte[size];
                        System.arraycopy(buffer, 0, buf, 0, buf.length);
                        onDataReceived(buf, size, 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof InterruptedException) interrupt();
                }
            }
        }
    }


    /**
     * Polls the USB reader every 500 ms; it exits at once if yDReaderManager is null, which
     * onDestroy and the other branches of refreshPort set.
     */
    private class ReadThreadUsb3 extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    if (yDReaderManager == null) {
                        Logger.t(TAG).i("串口Usb异常");
                        return;
                    }
                    Thread.sleep(500);
                    int cardType = yDReaderManager.getReader().findCard();
                    // Only a findCard result of 0 makes the reader beep and read the serial number
                    // passed to onUsbDataReceived; any other result is ignored until the next
                    // poll.
                    if (cardType == 0) {
                        yDReaderManager.getReader().beep();
                        long cardNo = yDReaderManager.getReader().getCardSN();
                        onUsbDataReceived(cardNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof InterruptedException) interrupt();
                }
            }
        }
    }

    /**
     * 创建Aler Dialog 显示错误返回信息
     */
    private void DisplayError(int resourceId) {
        // Called only from refreshPort's catch blocks; the OK listener is empty, so the button
        // just closes the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Error");
        b.setMessage(resourceId);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        b.show();
    }

    /**
     * Called on a serial reader thread, with index 1 or 2 naming the port; data.length always
     * equals len.
     */
    protected abstract void onDataReceived(final byte[] data, final int len, int index);

    protected abstract void onUsbDataReceived(long cardNo);

    /**
     * Called on the main thread through mHandler with the colon-separated hex of the card data,
     * from both the left and the right Nfc reader.
     */
    protected abstract void onDataCardDH(String cardNo);

    /**
     * Called on the UI thread via runOnUiThread when the IC-card listener reports a card.
     */
    protected abstract void onDataIcCard(String cardNo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (AppApplication) getApplication();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Same pending intent that initMNfc builds; onResume needs it before any tag is
        // dispatched.
        pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // initData must run first: refreshPort reads sp for the factory type and rule for the
        // second port, so sp would still be null otherwise.
        initData();
        refreshPort(false);
    }

    /**
     * Builds a tech-discovered filter, shows a toast on whether the NFC adapter exists, then
     * re-reads the adapter every 5 seconds for 120 seconds and once more at the end, logging each
     * value.
     */
    private void initMNfc() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A wildcard type is valid, so the exception below is only a formality the
            // IntentFilter API requires.
            filter.addDataType("*/*");//设置mimetype
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Logger.t(TAG).e("NFC fail");
        }
        NfcManager mNfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        mNfcAdapter = mNfcManager.getDefaultAdapter();
        if (mNfcAdapter != null) {
            Toast.makeText(this, "NfcAdapter 支持!", Toast.LENGTH_SHORT).show();
            Logger.t(TAG).e("NfcAdapter 支持NFC");
        } else {
            Toast.makeText(this, "NfcAdapter 不支持!", Toast.LENGTH_SHORT).show();
            Logger.t(TAG).e("NfcAdapter 不支持");
        }
        pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        new CountDownTimer(120000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mNfcAdapter = NfcAdapter.getDefaultAdapter(SerialPortActivity.this);
                Logger.t(TAG).e("循环mNfcAdapter:" + mNfcAdapter);
            }

            @Override
            public void onFinish() {
                mNfcAdapter = NfcAdapter.getDefaultAdapter(SerialPortActivity.this);
                Logger.t(TAG).e("finish-mNfcAdapter:" + mNfcAdapter);
            }
        }.start();
    }

    private void initData() {
        // Same preferences file that refreshPort reads the factory type from; the default rule
        // comes from AreaPackageConfig when none is stored.
        sp = getSharedPreferences("class_brand", MODE_PRIVATE);
        rule = sp.getInt(getResources().getString(R.string.ruleKey), AreaPackageConfig.getDefaultRule());
    }

    @Override
    protected void onDestroy() {
        // Threads are interrupted before the streams they read are closed; a thread blocked in
        // read may still end with an exception, which its loop catches.
        if (mReadThread != null)
            mReadThread.interrupt();
        if (mReadThread2 != null)
            mReadThread2.interrupt();
        if (mReadThread3 != null)
            mReadThread3.interrupt();
        if (mReadThread4 != null)
            mReadThread4.interrupt();
        if (yDReaderManager != null) {
            yDReaderManager = null;
        }
        // Slot 5 detaches both Nfc listeners, stops their card reset and drops any pending handler
        // messages, so no hook fires after destruction.
        closeThread(5);
        closeStream();
        mApplication.closeSerialPort();
        mSerialPort = null;
        mSerialPort2 = null;
        super.onDestroy();
    }

    private void closeStream() {
        // Each stream is set to null only when close succeeds; a failed close leaves the field set
        // and moves on to the next stream.
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (mInputStream2 != null) {
            try {
                mInputStream2.close();
                mInputStream2 = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mOutputStream2 != null) {
            try {
                mOutputStream2.close();
                mOutputStream2 = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Slots 1 to 4 interrupt and forget ReadThread, ReadThread2, the USB thread and the IC-card
     * thread; slot 5 stops the Nfc readers and the handler; any other value does nothing.
     */
    private void closeThread(int i) {
        switch (i) {
            case 1:
                try {
                    if (mReadThread != null) {
                        mReadThread.interrupt();
                        mReadThread = null;
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    if (mReadThread2 != null) {
                        mReadThread2.interrupt();
                        mReadThread2 = null;
                    }
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    if (mReadThread3 != null) {
                        mReadThread3.interrupt();
                        mReadThread3 = null;
                    }
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    if (mReadThread4 != null) {
                        mReadThread4.interrupt();
                        mReadThread4 = null;
                    }
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    if (mNfcLeft != null) {
                        mNfcLeft.setDataListener(null);
                        mNfcLeft.stopResetCard();
                    }
                    if (mNfcRight != null) {
                        mNfcRight.setDataListener(null);
                        mNfcRight.stopResetCard();
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Writes each byte as two upper-case hex digits with a colon between bytes, so {0x1A, 0xF0}
     * becomes "1A:F0" and an empty array becomes "".
     */
    private String byteArrayToHexString(byte[] by) {
        String stmp = "";
        StringBuffer sb = new StringBuffer("");
        String[] HEX = {"0", "1", "2", "3",
                "4", "5", "6", "7", "8", "9",
                "A", "B", "C", "D", "E", "F"};
        for (int n = 0; n < by.length; n++) {
            // The mask and shift pick the high nibble: 0xF0 & 0xF0 is 0xF0, shifted right 4 is 15,
            // giving "F"; the low mask then gives "0".
            sb.append((HEX[(by[n] & 0xf0) >> 4])
                    + (HEX[by[n] & 0x0f]));
            if (n == by.length - 1)
                stmp = "";
            else
                stmp = ":";
            sb.append(stmp);
        }
        return sb.toString();
    }


    /**
     * isRefresh is passed on to getSerialPort and, for the USB back end, forces a new reader
     * manager; onCreate calls it with false.
     */
    protected void refreshPort(boolean isRefresh) {
        try {
            // The default port type comes from AreaPackageConfig when nothing is stored; unknown
            // values fall through to the plain serial branch at the end.
            String type = sp.getString(getResources().getString(R.string.factoryTypeKey), AreaPackageConfig.getDefaultPort());
            // This branch only logs; it stops none of the readers another branch may have started
            // earlier.
            if ("12".equals(type)) {
                Logger.t(TAG).e("走二维码接口");
            } else if ("11".equals(type)) {
                Logger.t(TAG).e("NFC初始化");
                closeThread(1);
                closeThread(2);
                closeThread(3);
                closeThread(4);
                // The no-argument Handler binds to the looper of the thread that creates it, here
                // the UI thread from onCreate, so the hooks below run on the UI thread even though
                // the Nfc callbacks may not.
                if (mHandler == null) {
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0:
                                    break;
                                case 1:
                                    String cardNo1 = (String) msg.obj;
                                    onDataCardDH(cardNo1);
                                    break;
                                case 2:

                                    break;
                                case 3:
                                    String cardNo = (String) msg.obj;
                                    onDataCardDH(cardNo);
                                    break;
                            }
                        }
                    };
                }
                if (mNfcLeft == null) {
                    mNfcLeft = Nfc.getNfc(0);
                }
                // The left reader reports under message 1; the right reader below uses 3. Both end
                // in onDataCardDH.
                mNfcLeft.setDataListener(new Nfc.OnNfcDataListener() {

                    @Override
                    public void onData(int type, int sectorNo, byte[] data) {
                        //更新UI
                        Message msg = mHandler.obtainMessage(1, byteArrayToHexString(data));
                        mHandler.sendMessage(msg);
                        // Removing message 0 before sending it again cancels the 25-second delayed
                        // message queued below and leaves one immediate one; the handler's cases 0
                        // and 2 do nothing.
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(0);
                    }
                });
                if (mNfcRight == null) {
                    mNfcRight = Nfc.getNfc(1);
                }
                mNfcRight.setDataListener(new Nfc.OnNfcDataListener() {

                    @Override
                    public void onData(int type, int sectorNo, byte[] data) {
                        //更新UI
                        Message msg = mHandler.obtainMessage(3, byteArrayToHexString(data));
                        mHandler.sendMessage(msg);
                        mHandler.removeMessages(2);
                        mHandler.sendEmptyMessage(2);
                    }
                });
                // Both readers start only after their listeners are set, so no card read is
                // dropped for want of a listener.
                mNfcLeft.startResetCard();
                mNfcRight.startResetCard();
                mHandler.sendEmptyMessageDelayed(0, DEFAULT_TEST_TIME_OUT);
                mHandler.sendEmptyMessageDelayed(2, DEFAULT_TEST_TIME_OUT);
            } else if ("7".equals(type)) {
                Logger.t(TAG).e("usb初始化");
                closeThread(1);
                closeThread(2);
                closeThread(4);
                closeThread(5);
                listener = null;
                // A refresh always builds a new manager; otherwise an existing one is kept.
                if (isRefresh) {
                    yDReaderManager = null;
                    yDReaderManager = new YDReaderManager(this);
                } else {
                    if (yDReaderManager == null) {
                        yDReaderManager = new YDReaderManager(this);
                    }
                }
                if (yDReaderManager == null) {
                    Logger.t(TAG).e("刷新usb串口异常");
                    return;
                }
                // With no reader found no polling thread starts; otherwise any old USB thread is
                // stopped before the new one, so only one polls.
                int count = yDReaderManager.readerCount();
                if (count == 0) {
                    Logger.t(TAG).i("未找到读卡器异常");
                } else {
                    closeThread(3);
                    mReadThread3 = new ReadThreadUsb3();
                    mReadThread3.start();
                }
            } else if ("9".equals(type)) {
                Logger.t(TAG).e("艾博德串口初始化");
                yDReaderManager = null;
                closeThread(1);
                closeThread(2);
                closeThread(3);
                closeThread(5);
                // Both callbacks move onto the UI thread, since they are called from ReadICThread.
                listener = new SerialPortListener() {
                    @Override
                    public void connectStateChange(final boolean isConnected, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.t(TAG).e("艾博德：" + msg);
                            }
                        });
                    }

                    @Override
                    public void onSearchIcCard(final String cardNo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onDataIcCard(cardNo);
                            }
                        });
                    }
                };
                // Failures here are caught locally and reported through connectStateChange with
                // connected false, so they never reach the outer catch blocks or DisplayError.
                try {
                    mSerialPort = mApplication.getSerialPort(isRefresh, 1);
                    mInputStream = mSerialPort.getInputStream();
                    mOutputStream = mSerialPort.getOutputStream();
                    closeThread(4);
                    mReadThread4 = new ReadICThread(mInputStream, listener);
                    mReadThread4.start();
                    connected = true;
                    if (listener != null) {
                        listener.connectStateChange(connected, "开启成功");
                    }
                } catch (SecurityException e) {
                    connected = false;
                    if (listener != null) {
                        listener.connectStateChange(connected, "获取串口读/写权限失败");
                    }
                } catch (Exception e) {
                    connected = false;
                    if (listener != null) {
                        listener.connectStateChange(connected, "异常错误");
                    }
                }
            } else {
                Logger.t(TAG).e("串口初始化");
                yDReaderManager = null;
                listener = null;
                mSerialPort = mApplication.getSerialPort(isRefresh, 1);
                mOutputStream = mSerialPort.getOutputStream();
                mInputStream = mSerialPort.getInputStream();
                closeThread(1);
                closeThread(2);
                closeThread(4);
                closeThread(5);
                mReadThread = new ReadThread();
                mReadThread.start();
                // closeThread(2) above has already stopped any old port-2 thread, so with another
                // rule no second reader stays running.
                if (rule == 7) {
                    mSerialPort2 = mApplication.getSerialPort(isRefresh, 2);
                    mOutputStream2 = mSerialPort2.getOutputStream();
                    mInputStream2 = mSerialPort2.getInputStream();
                    mReadThread2 = new ReadThread2();
                    mReadThread2.start();
                }
            }
        } catch (SecurityException e) {
            Logger.t(TAG).e("刷新串口异常");
        } catch (IOException e) {
            DisplayError(R.string.error_unknown);
        } catch (InvalidParameterException e) {
            DisplayError(R.string.error_configuration);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Null filters and tech lists send every discovered tag to this activity through pi
            // while it is in the foreground.
            mNfcAdapter.enableForegroundDispatch(this, pi, null, null);
        }
    }
}
