/*
 * Reboot command with no fields; its class name alone tells the service what to do.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdReboot implements SDKParsable {
}
