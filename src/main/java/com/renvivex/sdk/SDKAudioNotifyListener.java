/*
 * Takes no arguments, so a listener gets no volume value with it.
 */
package com.renvivex.sdk;

public interface SDKAudioNotifyListener {
    void onVolumeChanged();
}
