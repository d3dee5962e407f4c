// Stands in for the DG board's android.fenvinor.IpConfig: the wired network settings its "fenvinor" service
// takes and gives (with dhcp true the address fields are not used).
package android.fenvinor;

public class IpConfig {
    public boolean dhcp;
    public String ip;
    public String mask;
    public String gateway;
    public String dns1;
    public String dns2;
}
