/*
 * Declares the backlight level and automatic light calls that a picture helper must offer, plus
 * nested enums of picture modes, color temperatures and a three-value SDKSolution setting; nothing
 * here implements them.
 */
package com.renvivex.sdk.interfaces;

/**
 * The backlight and auto-light calls, and the picture enums.
 */
public interface ISDKPictureHelper {
    int getBackLight();
    void setBackLight(int level);
    boolean isAutoLightSupported();
    boolean setAutoLightEnable(boolean enable);
    boolean isAutoLightEnabled();

    enum SDKPictureMode {
        PICTURE_NORMAL,
        PICTURE_DYNAMIC,
        PICTURE_VIVID,
        PICTURE_SOFT,
        PICTURE_USER
    }
    enum SDKColorTemp
    {
        MS_COLOR_TEMP_COOL, // 冷色
        MS_COLOR_TEMP_NATURE, // 自然
        MS_COLOR_TEMP_WARM, // 暖色
        MS_COLOR_TEMP_USER, // 用户
    }
    enum SDKSolution
    {
        SOLUTION_16_9,
        SOLUTION_4_3,
        SOLUTION_P2P
    }
}
