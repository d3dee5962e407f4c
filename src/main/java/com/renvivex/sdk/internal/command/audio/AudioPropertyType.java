/*
 * Audio properties the audio commands name; VOLUME is the only one.
 */
package com.renvivex.sdk.internal.command.audio;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum AudioPropertyType implements SDKParsable {
    VOLUME,
}
