/*
 * Returns the MCU version string by sending CmdGetMcuVersion through OpenSDK and decoding the
 * response with ParseUtil as a string.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.systeminfo.CmdGetMcuVersion;
import com.renvivex.sdk.util.ParseUtil;

public class SDKSystemInfoHelper {
    public static final SDKSystemInfoHelper I = new SDKSystemInfoHelper();

    /**
     * 获取Mcu版本号
     * @return
     */
    public String getMcuVersion() {
        return ParseUtil.decodeStringResponse(OpenSDK.getInstance().sendCommand(new CmdGetMcuVersion()));
    }
}
