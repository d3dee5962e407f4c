/*
 * Reports the eth0 interface's address, netmask, gateway and two DNS servers as dotted strings.
 * Each value comes either from DHCP system properties or from the static IP configuration held by
 * EthernetManager, depending on the interface's assignment mode. Every public getter first reloads
 * through ethInfoLoad, then returns one of five static fields. Because those fields are static,
 * they are shared by all EthInfo instances and keep their previous values when a load fails or the
 * mode is neither DHCP nor STATIC. The manager is fetched from the Context on the first load and
 * then kept on the instance.
 */
package android.lamy.net.eth;

import android.content.Context;
import android.lamy.utils.LamyLog;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.os.SystemProperties;

import java.net.InetAddress;
import java.util.ArrayList;

public class EthInfo {

    /**
     * Static, so the values reflect the latest load done by any instance; they are null until some
     * load fills them.
     */
    private static String mEthIpAddress;
    private static String mEthNetmask;
    private static String mEthGateway;
    private static String mEthdns1;
    private static String mEthdns2;
    EthernetManager mEthManager;
    private static final String TAG = "EthInfo";
    /**
     * Stored for any DHCP property that is unset, since SystemProperties.get returns an empty
     * string for a missing key.
     */
    private static final String nullIpInfo = "0.0.0.0";
    private Context mContext;

    public EthInfo(Context context) {
        mContext = context;
    }

    // Converts a prefix length into a dotted-decimal netmask.
    private String interMask2String(int prefixLength) {
        String netmask = null;
        int partsNum = 0;
        int partsRemainder = 0;
        int tempValue = 0;

        // Whole octets become 255 and the remainder sets the top bits of the next octet; prefix 20
        // gives partsNum 2 and remainder 4.
        partsNum = prefixLength / 8;
        partsRemainder = prefixLength % 8;

        for (int i = 8; i > 8 - partsRemainder; i--) {
            tempValue += (int) Math.pow(2, i - 1);
        }

        if (partsNum == 0) {
            netmask = tempValue + ".0.0.0";
        } else if (partsNum == 1) {
            netmask = "255." + tempValue + ".0.0";
        } else if (partsNum == 2) {
            netmask = "255.255." + tempValue + ".0";
        } else if (partsNum == 3) {
            netmask = "255.255.255." + tempValue;
        } else if (partsNum == 4) {
            netmask = "255.255.255.255";
        }

        return netmask;
    }

    private void getEthInfoFromDhcp() {
        String key = "eth0";
        String temp = null;

        temp = SystemProperties.get("dhcp." + key + ".ipaddress");
        if (temp != null && !temp.equals("")) {
            mEthIpAddress = temp;
        } else {
            mEthIpAddress = nullIpInfo;
        }

        temp = SystemProperties.get("dhcp." + key + ".mask");
        if (temp != null && !temp.equals("")) {
            mEthNetmask = temp;
        } else {
            mEthNetmask = nullIpInfo;
        }

        temp = SystemProperties.get("dhcp." + key + ".gateway");
        if (temp != null && !temp.equals("")) {
            mEthGateway = temp;
        } else {
            mEthGateway = nullIpInfo;
        }

        temp = SystemProperties.get("dhcp." + key + ".dns1");
        if (temp != null && !temp.equals("")) {
            mEthdns1 = temp;
        } else {
            mEthdns1 = nullIpInfo;
        }

        temp = SystemProperties.get("dhcp." + key + ".dns2");
        if (temp != null && !temp.equals("")) {
            mEthdns2 = temp;
        } else {
            mEthdns2 = nullIpInfo;
        }
    }

    /**
     * Fields are overwritten only for values present in the static configuration; an absent
     * gateway, for instance, leaves the previous gateway in place.
     */
    private void getEthInfoFromStaticIp() {
        IpConfiguration ipConfiguration = mEthManager.getConfiguration("eth0");
        if (ipConfiguration == null) {
            return;
        }

        StaticIpConfiguration staticIpConfiguration = ipConfiguration.getStaticIpConfiguration();
        if (staticIpConfiguration == null) {
            return;
        }

        LinkAddress linkAddress = staticIpConfiguration.ipAddress;
        InetAddress gateway = staticIpConfiguration.gateway;
        ArrayList<InetAddress> listAddress = staticIpConfiguration.dnsServers;

        if (linkAddress != null) {
            mEthIpAddress = linkAddress.getAddress().getHostAddress();
            mEthNetmask = interMask2String(linkAddress.getPrefixLength());
        }

        if (gateway != null)
            mEthGateway = gateway.getHostAddress();

        // Only the first two configured DNS servers are kept; with one server, mEthdns2 keeps its
        // earlier value.
        if (listAddress.size() > 0)
            mEthdns1 = listAddress.get(0).getHostAddress();

        if (listAddress.size() > 1)
            mEthdns2 = listAddress.get(1).getHostAddress();
    }

    /**
     * Returns false only when the manager or the eth0 configuration cannot be obtained; it returns
     * true even when the assignment mode is neither DHCP nor STATIC and nothing was refreshed.
     */
    private boolean ethInfoLoad() {
        if (mEthManager == null) {
            mEthManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
            if (mEthManager == null) {
                LamyLog.e(TAG, "get ethernet manager failed");
                return false;
            }
        }

        IpConfiguration ipConfiguration = mEthManager.getConfiguration("eth0");
        if (ipConfiguration == null) {
            return false;
        }

        IpConfiguration.IpAssignment ipAssignment = ipConfiguration.getIpAssignment();
        if (ipAssignment == IpConfiguration.IpAssignment.DHCP) {
            getEthInfoFromDhcp();
        } else if (ipAssignment == IpConfiguration.IpAssignment.STATIC) {
            getEthInfoFromStaticIp();
        }
        return true;
    }

    /**
     * A failed load is only logged; the getter still returns whatever value was stored last, which
     * may be null.
     */
    public String getEthInfoIpAddress() {
        if (!ethInfoLoad()) {
            LamyLog.e(TAG, "get ethernet Info failed");
        }
        return mEthIpAddress;
    }

    public String getEthInfoNetmask() {
        if (!ethInfoLoad()) {
            LamyLog.e(TAG, "get ethernet Info failed");
        }
        return mEthNetmask;
    }

    public String getEthInfoGateway() {
        if (!ethInfoLoad()) {
            LamyLog.e(TAG, "get ethernet Info failed");
        }
        return mEthGateway;
    }

    public String getEthInfoEthdns1() {
        if (!ethInfoLoad()) {
            LamyLog.e(TAG, "get ethernet Info failed");
        }
        return mEthdns1;
    }

    public String getEthInfoEthdns2() {
        if (!ethInfoLoad()) {
            LamyLog.e(TAG, "get ethernet Info failed");
        }
        return mEthdns2;
    }
}
