/*
 * Where a subscriber method is run; OnEventOfOS defaults to MAIN.
 */
package com.renvivex.sdk.eventbus;

public enum ThreadMode {
    MAIN,
    BACKGROUND
}
