/*
 * Carries no data; its class alone names the request.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdGetMachineSN implements SDKParsable {
}
