/*
 * One int getter for volume; no range is fixed here.
 */
package com.renvivex.sdk.interfaces;

public interface ISDKAudioHelper {
    int getVolume();
}
