/*
 * Holds hardware details of the device, each item a HardwareInfo value except one SwitchType
 * choice, filled in field by field. Every setter stores its argument and returns this, so an
 * instance is built by chaining calls such as new SDKHardwareInfo().setHDCP1(a).setRTC(b). Any
 * item not set stays null, and getters return that null as is, so readers must check each one.
 */
package com.renvivex.sdk.model;

public class SDKHardwareInfo {
    /**
     * Two possible values; getSwitchType returns null until setSwitchType is called.
     */
    public enum SwitchType {
        SII9777,
        EP9461
    }

    /**
     * Each field starts null and is changed only by its own setter, with no check made on the
     * value.
     */
    private HardwareInfo mHDCP1;
    private HardwareInfo mHDCP2;
    private HardwareInfo mPS175Version;
    private HardwareInfo mPS176Version;
    /**
     * The only field not of type HardwareInfo, so its setter takes a SwitchType.
     */
    private SwitchType   mSwitchType;
    private HardwareInfo mSwitch1Version;
    private HardwareInfo mSwitch2Version;
    private HardwareInfo mArrayMicVersion;
    private HardwareInfo mRTC;
    private HardwareInfo mLightSensor;
    private HardwareInfo mNFC;
    private HardwareInfo mVGA1EDID;
    private HardwareInfo mVGA2EDID;
    private HardwareInfo mEDIDChecksum;
    private HardwareInfo mInsideCameraVersion;
    private HardwareInfo mEmrVersion;
    private HardwareInfo mIC6MX0Version;

    public HardwareInfo getHDCP1() {
        return mHDCP1;
    }

    /**
     * Stores the reference as passed, null included, and returns this for chaining; every setter
     * below follows the same pattern.
     */
    public SDKHardwareInfo setHDCP1(HardwareInfo HDCP1) {
        mHDCP1 = HDCP1;
        return this;
    }

    public HardwareInfo getHDCP2() {
        return mHDCP2;
    }

    public SDKHardwareInfo setHDCP2(HardwareInfo HDCP2) {
        mHDCP2 = HDCP2;
        return this;
    }

    public HardwareInfo getPS175Version() {
        return mPS175Version;
    }

    public SDKHardwareInfo setPS175Version(HardwareInfo PS175Version) {
        mPS175Version = PS175Version;
        return this;
    }

    public HardwareInfo getPS176Version() {
        return mPS176Version;
    }

    public SDKHardwareInfo setPS176Version(HardwareInfo PS176Version) {
        mPS176Version = PS176Version;
        return this;
    }

    public SwitchType getSwitchType() {
        return mSwitchType;
    }

    /**
     * Passing null clears a previously set type.
     */
    public SDKHardwareInfo setSwitchType(SwitchType switchType) {
        mSwitchType = switchType;
        return this;
    }

    public HardwareInfo getSwitch1Version() {
        return mSwitch1Version;
    }

    /**
     * The Switch1 and Switch2 versions are independent of the SwitchType value; no code here links
     * them.
     */
    public SDKHardwareInfo setSwitch1Version(HardwareInfo switch1Version) {
        mSwitch1Version = switch1Version;
        return this;
    }

    public HardwareInfo getSwitch2Version() {
        return mSwitch2Version;
    }

    public SDKHardwareInfo setSwitch2Version(HardwareInfo switch2Version) {
        mSwitch2Version = switch2Version;
        return this;
    }

    public HardwareInfo getArrayMicVersion() {
        return mArrayMicVersion;
    }

    public SDKHardwareInfo setArrayMicVersion(HardwareInfo arrayMicVersion) {
        mArrayMicVersion = arrayMicVersion;
        return this;
    }

    public HardwareInfo getRTC() {
        return mRTC;
    }

    public SDKHardwareInfo setRTC(HardwareInfo RTC) {
        mRTC = RTC;
        return this;
    }

    public HardwareInfo getLightSensor() {
        return mLightSensor;
    }

    public SDKHardwareInfo setLightSensor(HardwareInfo lightSensor) {
        mLightSensor = lightSensor;
        return this;
    }

    public HardwareInfo getNFC() {
        return mNFC;
    }

    public SDKHardwareInfo setNFC(HardwareInfo NFC) {
        mNFC = NFC;
        return this;
    }

    public HardwareInfo getVGA1EDID() {
        return mVGA1EDID;
    }

    /**
     * The two VGA items are separate fields, so setting one leaves the other unchanged.
     */
    public SDKHardwareInfo setVGA1EDID(HardwareInfo VGA1EDID) {
        mVGA1EDID = VGA1EDID;
        return this;
    }

    public HardwareInfo getVGA2EDID() {
        return mVGA2EDID;
    }

    public SDKHardwareInfo setVGA2EDID(HardwareInfo VGA2EDID) {
        mVGA2EDID = VGA2EDID;
        return this;
    }

    public HardwareInfo getEDIDChecksum() {
        return mEDIDChecksum;
    }

    /**
     * The checksum is stored like any other item; nothing here computes or compares it.
     */
    public SDKHardwareInfo setEDIDChecksum(HardwareInfo EDIDChecksum) {
        mEDIDChecksum = EDIDChecksum;
        return this;
    }

    public HardwareInfo getInsideCameraVersion() {
        return mInsideCameraVersion;
    }

    public SDKHardwareInfo setInsideCameraVersion(HardwareInfo insideCameraVersion) {
        mInsideCameraVersion = insideCameraVersion;
        return this;
    }

    public HardwareInfo getEmrVersion() {
        return mEmrVersion;
    }

    public SDKHardwareInfo setEmrVersion(HardwareInfo emrVersion) {
        mEmrVersion = emrVersion;
        return this;
    }

    public HardwareInfo getIC6MX0Version() {
        return mIC6MX0Version;
    }

    /**
     * Order of the chained calls does not matter, since each setter touches only its own field.
     */
    public SDKHardwareInfo setIC6MX0Version(HardwareInfo IC6MX0Version) {
        mIC6MX0Version = IC6MX0Version;
        return this;
    }
}
