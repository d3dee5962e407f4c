/*
 * Serves only to hold SDKSourceItem, an enum of nineteen input source names with NONE as its last
 * value.
 */
package com.renvivex.sdk.interfaces;

public interface ISDKSourceHelper {
    public enum SDKSourceItem{
        HDMI1,
        HDMI2,
        HDMI3,
        HDMI4,
        DP,
        PC,
        DVD,
        ANDROID_SLOT,
        VGA1,
        VGA2,
        YPbPr,
        AV,
        ATV,
        DTV,
        ANDROID,
        RECORD,
        TYPE_C1,
        TYPE_C2,
        NONE,
    }
}
