/*
 * Gathers device facts and formats them as strings. showDeviceInfo puts an id, the Android id,
 * brand, root status, API level, screen metrics, IP, free space and uptime into one JSON object
 * and logs it. Any exception along the way is printed and nothing is logged. The helpers are
 * public and can be called on their own.
 */
package selmelia.classbrand.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import selmelia.classbrand.android.logger.Logger;

public class SysInfoUtils
{
    private static final String TAG = "SysInfoUtils";

    public static void showDeviceInfo(Context context)
    {
        try
        {
            JSONObject deviceInfo = new JSONObject();
            String uniID = getUniquePsuedoID();
            deviceInfo.put("psuedoId", uniID);
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceInfo.put("androidId", androidId);
            deviceInfo.put("deviceBrand", getDeviceBrand());
            deviceInfo.put("isRoot", RootUtil.isDeviceRooted());
            deviceInfo.put("currentApiVersion", android.os.Build.VERSION.SDK_INT);
            deviceInfo.put("screenInfo", getScreenInfo(context));
            deviceInfo.put("ip", getIP(context));
            deviceInfo.put("memoryAvaliSpace", getMemoryAvaliSpace(context));
            deviceInfo.put("sdAvaliSpace", getSdAvaliSpace(context));
            // elapsedRealtime counts milliseconds since boot, so 3,600,500 is logged as 3600
            // seconds.
            deviceInfo.put("runTime", bootTime() / 1000);
            Logger.t(TAG).i("deviceInfo：" + deviceInfo.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getSdAvaliSpace(Context context)
    {
        // formatFileSize turns the byte count into readable text for the context's locale.
        return Formatter.formatFileSize(context, getAvailSpace(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    public static String getDeviceBrand()
    {
        // Brand and model are joined with no separator.
        return Build.BRAND + Build.MODEL;
    }

    public static String getMemoryAvaliSpace(Context context)
    {
        return Formatter.formatFileSize(context, getAvailSpace(Environment.getDataDirectory().getAbsolutePath()));
    }

    @SuppressWarnings("deprecation")
    private static long getAvailSpace(String path)
    {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Both factors are long, so large volumes do not overflow int; for example 1,000 free
        // blocks of 4,096 bytes give 4,096,000.
        return availableBlocks * blockSize;
    }

    public static String getScreenInfo(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int swDP = context.getResources().getConfiguration().smallestScreenWidthDp;
        StringBuilder builder = new StringBuilder();
        // For example, a 1080 by 1920 portrait screen at 480 dpi with sw 360 gives
        // "resolution:1080X1920,dpi:480,sw:360"; width comes first.
        builder.append("resolution:").append(width).append("X").append(height).append(",dpi:").append(metrics.densityDpi)
            .append(",sw:").append(swDP);
        return builder.toString();
    }

    public static String getUniquePsuedoID()
    {
        // "35" followed by 13 digits, each the length of a Build field modulo 10; a BRAND of
        // "google", length 6, contributes 6.
        String m_szDevIDShort = "35" +
            (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
            (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
            (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) +
            (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        String serial = null;
        try
        {
            // SERIAL is read by reflection. Any failure, including a missing field or a null
            // value, falls through to the literal "serial", so a UUID is always returned.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // The two int hash codes are widened into the 64-bit high and low halves of the UUID.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        catch (Exception e)
        {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

    }

    public static String getIP(Context context)
    {
        String ip = "0.0.0.0";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network: keep the default address
        if (networkInfo == null)
        {
            return ip;
        }
        // Only Ethernet and Wi-Fi change the result, and each adds a type prefix. Other network
        // types, such as mobile, return the plain default.
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_ETHERNET)
        {
            ip = "ETHERNET_IP:" + getEtherNetIP();
        }
        else if (type == ConnectivityManager.TYPE_WIFI)
        {
            ip = "WIFI_IP:" + getWifiIP(context);
        }
        return ip;
    }

    public static String getEtherNetIP()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress tempInetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in enumeration order, across all
                    // interfaces rather than a particular Ethernet one.
                    if (!tempInetAddress.isLoopbackAddress() && tempInetAddress instanceof Inet4Address)
                    {
                        return tempInetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException e)
        {
        }
        // Also reached when no interface has such an address or when enumeration throws.
        return "0.0.0.0";
    }

    public static String getWifiIP(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipInt = wifiInfo.getIpAddress();
        // The low byte becomes the first octet: an ipInt of 0x0501A8C0 yields bytes C0, A8, 01,
        // 05, that is 192.168.1.5.
        byte[] ipByte = new byte[] {
            (byte) (ipInt & 0xff),
            (byte) (ipInt >> 8 & 0xff),
            (byte) (ipInt >> 16 & 0xff),
            (byte) (ipInt >> 24 & 0xff) };
        InetAddress address = null;
        try
        {
            address = InetAddress.getByAddress(ipByte);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return address.getHostAddress();
    }

    public static long bootTime()
    {
        return SystemClock.elapsedRealtime();
    }
}
