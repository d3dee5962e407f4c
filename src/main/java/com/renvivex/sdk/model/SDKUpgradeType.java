/*
 * Names five upgrade kinds as enum constants, declared in this order.
 */
package com.renvivex.sdk.model;

public enum SDKUpgradeType {
    /**
     * 系统升级类型
     */
    SYSTEM,
    /**
     * IC6MX0升级类型
     */
    IC_6MX0,
    /**
     * 触摸固件升级类型
     */
    TOUCH,
    /**
     * MCU固件升级类型
     */
    MCU,
    /**
     * OTA升级类型
     */
    OTA,
}
