/*
 * Picture properties the picture commands name; BACK_LIGHT is the only one.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum PicturePropertyType implements SDKParsable {
    BACK_LIGHT,
}
