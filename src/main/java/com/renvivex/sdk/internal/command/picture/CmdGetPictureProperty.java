/*
 * Read command naming one picture property; the type is set once in the constructor and never
 * changed.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdGetPictureProperty implements SDKParsable {
    private PicturePropertyType mType;

    public CmdGetPictureProperty(PicturePropertyType type) {
        mType = type;
    }

    public PicturePropertyType getType() {
        return mType;
    }
}
