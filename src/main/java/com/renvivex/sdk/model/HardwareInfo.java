package com.renvivex.sdk.model;

/**
 * One hardware part's information, as SDKHardwareInfo and SDKNetworkInfo hold it.
 */
public class HardwareInfo {
}
