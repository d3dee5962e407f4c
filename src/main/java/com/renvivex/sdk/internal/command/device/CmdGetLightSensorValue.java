/*
 * Declares an empty class that implements SDKParsable without adding fields or methods.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdGetLightSensorValue implements SDKParsable {
}
