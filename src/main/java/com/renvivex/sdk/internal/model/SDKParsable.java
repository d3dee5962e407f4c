package com.renvivex.sdk.internal.model;

/**
 * Marks the commands and results that travel to and from the service as JSON.
 */
public interface SDKParsable {
}
