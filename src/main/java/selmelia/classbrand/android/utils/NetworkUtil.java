/*
 * Answers questions about the device's network through the platform ConnectivityManager,
 * WifiManager and TelephonyManager: the current IP address, whether any network is available or
 * connected, roaming, and whether mobile data or Wi-Fi is up. getIp chooses its source from the
 * type of the active connection. Wi-Fi reads the address from WifiManager and converts it with
 * intToIp, while mobile and Ethernet scan the network interfaces through getLocalIp. The methods
 * keep no state beyond the log tag; each call queries the system services afresh.
 */
package selmelia.classbrand.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络处理工具类
 *
 */
public class NetworkUtil {

    private static String LOG_TAG = "NetWorkUtil";

    public static String intToIp(int ipInt) {


        StringBuilder sb = new StringBuilder();

        sb.append(ipInt & 0xFF).append(".");

        sb.append((ipInt >> 8) & 0xFF).append(".");

        sb.append((ipInt >> 16) & 0xFF).append(".");

        sb.append((ipInt >> 24) & 0xFF);

        return sb.toString();

    }

    /**
     * Returns the first address that is neither loopback nor link-local, in the order the
     * interfaces are listed. It may be IPv4 or IPv6, and it is "" when none qualifies or the
     * listing throws SocketException.
     */
    private static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        System.out.println("ip==========" + inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("localIpAddress", ex.toString());
        }
        return "";

    }

    //获取本机IP地址
    public static String getIp(Context applicationContext) {
        String ip = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        //判断网络是否已经连接
        boolean isConnected = activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected();
        // With no active network, or one that is not both available and connected, the result is
        // "" and the connection type is never checked.
        if (!isConnected) {
            return ip;
        }
        int netType = activeNetInfo.getType();
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:
                //判断3g、4g结果（PS:在已经手动开启GPRS后才能使用流量访问网络）
                ip = getLocalIp();
                System.out.println("本地ip" + "-----" + ip);
                break;
            case ConnectivityManager.TYPE_WIFI:

                WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                //判断WIFI网
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                ip = intToIp(wifiInfo.getIpAddress());//获得本机的IP地址
                System.out.println("wifi_ip地址为" + "------" + ip);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                //判断以太网
                ip = getLocalIp();
                break;
            default:
                break;
        }
        return ip;
    }

    /**
     * 检测网络状况是否可用
     *
     * @param context 上下文
     * @return boolean 可用标志
     */
    public static boolean isNetworkAvailable(Context context) {
        // Counts the device as online once any network entry reports isAvailable, which does not
        // require it to be connected; checkNetState below needs the CONNECTED state instead. A
        // missing ConnectivityManager logs a warning and answers false.
        ConnectivityManager conn =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == conn) {
            Log.w(LOG_TAG, "无法获得ConnectivityManager");
        } else {
            NetworkInfo[] infos = conn.getAllNetworkInfo();
            if (null != infos) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].isAvailable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测网络状态
     *
     * @param context 上下文
     * @return boolean 是否可用标志
     */
    public static boolean checkNetState(Context context) {
        // Stops at the first network in the CONNECTED state; connecting or disconnected networks
        // do not count, and a null manager or a null list gives false.
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                        break;
                    }
                }
            }
        }
        return netstate;
    }


    /**
     * 判断设备是否漫游
     *
     * @param context 上下文
     * @return ture--设备网络是否漫游(在漫游状态不应做特别操作，如联网更新程序等);false--设备网络没有漫游
     */
    public static boolean isNetworkRoaming(Context context) {
        // Only an active mobile connection can count as roaming; Wi-Fi or no connection returns
        // false before the telephony service is asked.
        boolean isRoaming = false;
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivity) {
            Log.w(LOG_TAG, "couldn't get connectivity manager");
        } else {
            NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
            if ((null != activeNetInfo) && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if ((null != tel) && tel.isNetworkRoaming()) {
                    isRoaming = true;
                }
            }
        }
        return isRoaming;
    }

    /**
     * 判断设备GPRS是否被启用
     *
     * @param context 上下文
     * @return ture--GPRS已启用（可以进行网络访问）;false--GPRS没有启用
     * @throws Exception 抛出异常
     */
    public static boolean isMobileDataEnable(Context context) throws Exception {
        // Reports whether the mobile network entry is connected or connecting, whichever network
        // is active; any exception from the lookup reaches the caller through the throws clause.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .isConnectedOrConnecting();
    }

    /**
     * 判断设备WIFI是否被启用
     *
     * @param context 上下文
     * @return ture--WIFI已启用（可以进行网络访问）;false--WIFI没有启用
     * @throws Exception 抛出异常
     */
    public static boolean isWifiDataEnable(Context context) throws Exception {
        // Same check as isMobileDataEnable, applied to the Wi-Fi network entry.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnectedOrConnecting();
    }

}
