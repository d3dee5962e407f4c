/*
 * Request for the MCU version; it has no fields, so its class name is the whole request.
 */
package com.renvivex.sdk.internal.command.systeminfo;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdGetMcuVersion implements SDKParsable {
}
