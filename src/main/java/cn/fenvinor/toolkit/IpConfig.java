package cn.fenvinor.toolkit;

/**
 * The wired network settings that FenvinorTech copies to and from the board's service. With dhcp
 * true the address fields are not used.
 */
public class IpConfig {
    public boolean dhcp;
    public String ip;
    public String mask;
    public String gateway;
    public String dns1;
    public String dns2;
}
