package com.renvivex.sdk.event;

/**
 * Events the system service sends to OsEventBus subscribers, named by their class name.
 */
public class OSEvent {

    public static class VolumeChanged {
    }

    public static class BackLightChanged {
    }
}
