/*
 * Read command naming one audio property; the type is fixed at construction and has no setter.
 */
package com.renvivex.sdk.internal.command.audio;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdGetAudioProperty implements SDKParsable {
    private AudioPropertyType mType;

    public CmdGetAudioProperty(AudioPropertyType type) {
        mType = type;
    }

    public AudioPropertyType getType() {
        return mType;
    }
}
