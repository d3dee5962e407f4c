/*
 * Reads and sets the device volume by sending get and set audio property commands through OpenSDK
 * and decoding the SDKResponse as an int or a boolean. It also has an @OnEventOfOS handler for
 * volume changes, which calls the held listener when there is one.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.event.OSEvent;
import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.interfaces.ISDKAudioHelper;
import com.renvivex.sdk.internal.command.audio.AudioPropertyType;
import com.renvivex.sdk.internal.command.audio.CmdGetAudioProperty;
import com.renvivex.sdk.internal.command.audio.CmdSetAudioProperty;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.util.ParseUtil;

/**
 *音频助手类,目前仅支持音频,调节等
 *
 */

public class SDKAudioHelper implements ISDKAudioHelper{
    public static final SDKAudioHelper I=new SDKAudioHelper();

    /**
     * 获取音量值
     * @return
     */
    @Override
    public int getVolume() {
        return getAudioProperty(AudioPropertyType.VOLUME);
    }

    private SDKAudioNotifyListener mAudioNotifyListener;
    /**
     * 设置音量值
     * @param volume
     * @return
     */
    public boolean setVolume(int volume) {
        return setAudioProperty(AudioPropertyType.VOLUME,volume);
    }

    /**
     * Shared by the volume getter: one command per call, whose response ParseUtil decodes into the
     * returned int.
     */
    private int getAudioProperty(AudioPropertyType propertyType){
        SDKResponse response= OpenSDK.getInstance().sendCommand(new CmdGetAudioProperty(propertyType));
        return ParseUtil.decodeIntResponse(response);
    }

    private boolean setAudioProperty(AudioPropertyType propertyType,int value){
        SDKResponse response= OpenSDK.getInstance().sendCommand(new CmdSetAudioProperty(propertyType,value));
        return ParseUtil.decodeBooleanResponse(response);
    }

    /**
     * Runs only when this instance is registered with OsEventBus; the listener gets no volume
     * value, so it must call getVolume to read the new level.
     */
    @OnEventOfOS
    public void OnEvent(OSEvent.VolumeChanged event) {
        if(null!=mAudioNotifyListener){
            mAudioNotifyListener.onVolumeChanged();
        }
    }
}
