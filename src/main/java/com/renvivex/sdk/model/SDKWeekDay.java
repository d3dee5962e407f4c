package com.renvivex.sdk.model;

/**
 * The names are the day codes the app matches by name().
 */
public enum SDKWeekDay {
    SUN,
    MON,
    TUES,
    WED,
    THUR,
    FRI,
    SAT
}
