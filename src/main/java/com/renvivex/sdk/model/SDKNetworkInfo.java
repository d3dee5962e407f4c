package com.renvivex.sdk.model;

/**
 * Setters return this so calls can chain. A field never set stays null, so each getter may return
 * null.
 */
public class SDKNetworkInfo {
    private HardwareInfo mUsbPhyMacStatus;
    private HardwareInfo mCableNetWorkMac;

    public HardwareInfo getUsbPhyMacStatus() {
        return mUsbPhyMacStatus;
    }

    public SDKNetworkInfo setUsbPhyMacStatus(HardwareInfo usbPhyMacStatus) {
        mUsbPhyMacStatus = usbPhyMacStatus;
        return this;
    }

    public HardwareInfo getCableNetWorkMac() {
        return mCableNetWorkMac;
    }

    public SDKNetworkInfo setCableNetWorkMac(HardwareInfo cableNetWorkMac) {
        mCableNetWorkMac = cableNetWorkMac;
        return this;
    }
}
