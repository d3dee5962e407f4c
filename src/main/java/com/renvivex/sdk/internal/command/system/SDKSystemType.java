/*
 * System operations a CmdSystem can name: reading or setting the unknown-source status.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum SDKSystemType implements SDKParsable {
    SET_UNKNOWN_SOURCE_STATUS,
    GET_UNKNOWN_SOURCE_STATUS,
}
