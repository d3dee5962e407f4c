/*
 * Write command pairing one picture property with an int value, both fixed at construction; the
 * value is not range-checked here.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdSetPictureProperty implements SDKParsable {
    private PicturePropertyType mType;
    private int mValue;

    public CmdSetPictureProperty(PicturePropertyType type, int value) {
        mType = type;
        mValue = value;
    }

    public PicturePropertyType getType() {
        return mType;
    }

    public int getValue() {
        return mValue;
    }
}
