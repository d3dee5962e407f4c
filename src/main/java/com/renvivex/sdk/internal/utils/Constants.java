package com.renvivex.sdk.internal.utils;

public class Constants {
    public static final String MCUSERVICE_PACKAGE = "com.renvivex.mcuservice";
    /**
     * This resolves to "com.renvivex.mcuservice.McuService", so changing the package constant also
     * changes this name.
     */
    public static final String MCUSERVICE_SERVICE = MCUSERVICE_PACKAGE + ".McuService";
    public static final String SDK_SERVICE = "opensdk"; //SDK服务名
    public static final String WATCH_DOG_SERVICE = "opensdk_watchdog"; //看门狗服务名
    public static final String SOCKET_TOUCH_SERVICE = "opensdk_socketTouch"; //socket触摸服务名
    private Constants() {}
}
