// Stands in for the DG board's cn.fenvinor.android.IpConfig: the wired network settings its "fenvinor" service
// takes and gives (with dhcp true the address fields are not used).
package cn.fenvinor.android;

public class IpConfig {
    public boolean dhcp;
    public String ip;
    public String mask;
    public String gateway;
    public String dns1;
    public String dns2;
}
