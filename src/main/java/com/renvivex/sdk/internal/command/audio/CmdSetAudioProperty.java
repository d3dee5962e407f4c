/*
 * Write command pairing one audio property with an int value; both are fixed at construction, and
 * no range check is done.
 */
package com.renvivex.sdk.internal.command.audio;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdSetAudioProperty implements SDKParsable {
    private AudioPropertyType mType;
    private int mValue;

    public CmdSetAudioProperty(AudioPropertyType type, int value) {
        mType = type;
        mValue = value;
    }

    public AudioPropertyType getType() {
        return mType;
    }

    public int getValue() {
        return mValue;
    }
}
