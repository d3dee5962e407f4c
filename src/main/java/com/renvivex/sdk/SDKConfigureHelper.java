/*
 * Gets the machine serial number by sending CmdGetMachineSN through OpenSDK, decoding the response
 * into a RespStringResult and returning its result string.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.configure.CmdGetMachineSN;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.common.RespStringResult;
import com.renvivex.sdk.util.ParseUtil;

public class SDKConfigureHelper {
    public static final SDKConfigureHelper I = new SDKConfigureHelper();

    public String getMachineSN() {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMachineSN());
        RespStringResult result = ParseUtil.decodeJSON(response, RespStringResult.class);
        return result.getResult();
    }


}
