/*
 * Empty command; its type alone says what is asked.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdIsAutoLightSupported implements SDKParsable {
}
