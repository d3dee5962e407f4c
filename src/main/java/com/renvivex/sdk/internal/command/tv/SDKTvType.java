/*
 * Lists the two TV command types that CmdTv carries, as SDKParsable values.
 */
package com.renvivex.sdk.internal.command.tv;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum  SDKTvType implements SDKParsable {
    SET_ATV_FREQUENCY,
    GET_DTV_FREQUENCY_LIST,
}
