/*
 * Finds USB serial card readers through the usb-serial-for-android prober, recognises two
 * vendor/product ID pairs, opens each match's first port at a baud rate chosen per reader type,
 * and keeps up to three YDReader objects in fixed slots. The constructor registers the permission
 * receiver before the first scan. Devices without permission get a permission request, and a
 * granted reply starts a full rescan. Each newly added reader is hardware-checked and its device
 * path is passed to the callback. Lookups read the slot array by index, by first occupied slot, or
 * by path.
 */
package cn.net.zalvovo.reader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YDReaderManager {
    private static final String TAG = "YDReader";
    private UsbSerialPort port = null;
    /** 最多支持3个读卡器*/
    private YDReader[] ydReaders = {null, null, null};
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    private static final String ACTION_DEVICE_PERMISSION = "com.zalvovo.USB_PERMISSION";

    /**
     * Called once for each reader actually added, with that reader's device name as the path.
     * Duplicates and rejected devices produce no call.
     */
    interface Callback{
        /**
         * 检测到读卡器
         * @param path
         */
        void onReaderManagerCallback(String path);
    }

    private Callback callback;

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * 通知已添加的读卡器路径
     * @param path
     */
    public void onCallback(String path){
        // Readers added during the constructor's scan are reported before a caller can set a
        // callback, so only later additions reach it.
        if(callback!=null){
            callback.onReaderManagerCallback(path);
        }
    }

    /**
     * Returns the occupied slot with the lowest index, or null when no reader has been added.
     */
    public YDReader getReader() {
        for(int i=0;i<this.ydReaders.length;i++){
            if( this.ydReaders[i]!=null ){
                return this.ydReaders[i];
            }
        }
        return null;
    }

    /**
     * No bounds check: an index outside 0 to 2 throws ArrayIndexOutOfBoundsException, and an empty
     * slot returns null.
     */
    public YDReader get(int i) {
        return this.ydReaders[i];
    }

    public int readerCount() {
        int res = 0;
        for(int i=0;i<this.ydReaders.length;i++){
            if( this.ydReaders[i]!=null ) res++;
        }
        return res;
    }



    /**
     * Stays registered, so each reader's permission reply is handled, not just the first one. The
     * lock is on the receiver object, not the manager.
     */
    private BroadcastReceiver permissionReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DEVICE_PERMISSION.equals(intent.getAction())) {
                synchronized (this) {
                    // 判断是否获取了设备权限
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing extra counts as denied. In the denied branch the device may be
                    // null, and the log then shows "null".
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            Log.i(TAG,usbDevice.getDeviceName()+" 已获取USB权限");

                            // Rescans every attached driver rather than only this device. Readers
                            // already held are skipped by the path check in addNewIoManager.
                            initReader(context);
                    }
                    } else {
                        Log.e(TAG,"USB权限已被拒绝，Permission denied for device" + usbDevice);
                    }
                }
            }
        }
    };

    public YDReaderManager(Context context){
        // The receiver is registered first so that permission replies to requests made during the
        // scan are not lost.
        initPermision(context);
        initReader(context);
    }

    private void initReader(Context context){
        int productId=0;
        int vendorId = 0;
        int readerType=0;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        for(UsbSerialDriver driver : drivers) {
            // Reset for each driver so that a previous device's type does not carry over to an
            // unrecognised one.
            readerType = 0;
            productId = driver.getDevice().getProductId();
            vendorId = driver.getDevice().getVendorId();
            // For example, vendor 0x0403 with product 0x6015 gives type 4012, and vendor 0x10c4
            // with product 0xea60 gives 5018. Any other pair stays 0, is logged, and is skipped.
            if( productId==0x6015 && vendorId==0x0403 ){
                readerType = 4012;
            }else if( productId==0xea60 && vendorId==0x10c4 ){
                readerType = 5018;
            }
            Log.v(TAG,"发现设备:"+driver.getDevice().getDeviceName()+" ProductId:"+driver.getDevice().getProductId()+" VendorId:"+driver.getDevice().getVendorId()+" readerType:"+readerType);
            if( readerType!=0 ){

                // Only the driver's first port is used, even if the device exposes more.
                UsbSerialPort port = driver.getPorts().get(0); // 第一个端口
                if( usbManager.hasPermission( driver.getDevice() ) ){


                    // 打开一个串行连接
                    final UsbDeviceConnection connection = usbManager.openDevice( port.getDriver().getDevice() );
                    try {
                        port.open(connection);
                        if( readerType==4012 ){
                            // Type 4012 runs at 230400 baud and type 5018 at 57600; both use 8
                            // data bits, 1 stop bit and no parity.
                            port.setParameters(230400, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                        }else{
                            port.setParameters(57600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                        }
                        addNewIoManager(context,port);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }else{
                    Log.i(TAG,driver.getDevice().getDeviceName()+" 获取权限...");


                    PendingIntent mPermissionIntent;
                    // Every device gets the same broadcast intent with request code 0, so the
                    // reply is told apart only by its EXTRA_DEVICE.
                    mPermissionIntent = PendingIntent.getBroadcast(context,0, new Intent(ACTION_DEVICE_PERMISSION), 0);
                    usbManager.requestPermission(driver.getDevice(), mPermissionIntent);

                }
            }


        }
    }



    private void initPermision(Context context){
        // 注册USB权限广播接收
        final IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ACTION_DEVICE_PERMISSION);
        // Detach broadcasts are delivered too, but onReceive acts only on the permission action.
        filter1.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(permissionReceiver, filter1);
    }


    private void addNewIoManager(Context context,UsbSerialPort port)
    {
        if( port==null ) return;

        // Holds the first free slot while the loop keeps going to check later slots for
        // duplicates. With slots {A, null, B}, a port whose device name matches B returns early;
        // otherwise currIndex ends as 1.
        int currIndex = -1;
        for(int i=0;i<ydReaders.length;i++) {
            if( ydReaders[i]==null ){
                if( currIndex==-1 ) currIndex = i;
                continue;
            }
            // 已经存在
            if( ydReaders[i].getPath().equals( port.getDriver().getDevice().getDeviceName() ) ) {
                Log.w(TAG,"已添加读卡器读卡器 i:"+i+" Path:"+ydReaders[i].getPath());
                return;
            }
        }
        if( currIndex==-1 ){
            Log.e(TAG,"ydReaders满无法继续添加读卡器:"+ port.getDriver().getDevice().getDeviceName() );
            return;
        }

        // The reader is stored before onCheckHardware and the callback run, so both see it already
        // in place.
        ydReaders[currIndex] = new YDReader(context,port);
        Log.i(TAG,"添加了新的读卡器 ydReaders["+currIndex+"]:"+ ydReaders[currIndex].getPath() );
        ydReaders[currIndex].onCheckHardware();

        onCallback( ydReaders[currIndex].getPath() );
    }

    /**
     * Builds a JSON array of path objects. With two readers the result is
     * [{"path":"p1"},{"path":"p2"}], and with none it is "[]".
     */
    public String getReaderPaths() {
        String res = "";
        for(int i=0;i<ydReaders.length;i++){
            if( this.ydReaders[i]!=null ) {
                if( !res.equals("") ) res+=",";
                res+= String.format("{\"path\":\"%s\"}", this.ydReaders[i].getPath());
            }
        }
        return "["+res+"]";
    }

    /**
     * Uses an exact string match on the device name and returns null when no slot matches.
     */
    public YDReader getReader(String path) {
        for(int i=0;i<ydReaders.length;i++){
            if( this.ydReaders[i]!=null && this.ydReaders[i].getPath().equals(path)) {
                return this.ydReaders[i];
            }
        }
        return null;
    }
}
