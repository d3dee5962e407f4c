package com.renvivex.sdk.model;

/**
 * One TV channel frequency, as RespTvFrequencyInfoList holds it.
 */
public class SDKTvFrequencyInfo {
}
