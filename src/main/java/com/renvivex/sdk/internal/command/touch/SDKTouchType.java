/*
 * Lists touch command types as SDKParsable values, holding only SEND_POINTER.
 */
package com.renvivex.sdk.internal.command.touch;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum SDKTouchType implements SDKParsable {
    SEND_POINTER,
}
