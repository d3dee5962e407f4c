package com.renvivex.sdk;

import com.renvivex.sdk.interfaces.ISDKPictureHelper;
import com.renvivex.sdk.internal.command.picture.CmdGetPictureProperty;
import com.renvivex.sdk.internal.command.picture.CmdIsAutoLightEnabled;
import com.renvivex.sdk.internal.command.picture.CmdIsAutoLightSupported;
import com.renvivex.sdk.internal.command.picture.CmdSetAutoLightEnable;
import com.renvivex.sdk.internal.command.picture.CmdSetPictureProperty;
import com.renvivex.sdk.internal.command.picture.PicturePropertyType;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.util.ParseUtil;

/**
 *图片助手类,用于背光和自动亮度
 *
 */


public class SDKPictureHelper implements ISDKPictureHelper {
    public static final SDKPictureHelper I = new SDKPictureHelper();

    /**
     * 获取背光信息
     *
     * @return
     */
    @Override
    public int getBackLight() {
        // The backlight is read through the generic picture property command with the BACK_LIGHT
        // type, while automatic brightness uses dedicated command classes.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.BACK_LIGHT));
        return ParseUtil.decodeIntResponse(response);
    }

    /**
     * 设置背光信息
     *
     * @param level
     */
    @Override
    public void setBackLight(int level) {
        // Unlike the other setter, the response is discarded, so the caller learns nothing about
        // whether the level was applied.
        OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.BACK_LIGHT, level));
    }

    @Override
    public boolean isAutoLightSupported() {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdIsAutoLightSupported());
        return ParseUtil.decodeBooleanResponse(response);
    }

    @Override
    public boolean setAutoLightEnable(boolean enable) {
        // The returned boolean is whatever the service reports for the request; callers can
        // confirm the state with isAutoLightEnabled.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdSetAutoLightEnable(enable));
        return ParseUtil.decodeBooleanResponse(response);
    }

    @Override
    public boolean isAutoLightEnabled() {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdIsAutoLightEnabled());
        return ParseUtil.decodeBooleanResponse(response);
    }

}
