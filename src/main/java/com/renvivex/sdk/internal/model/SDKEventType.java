package com.renvivex.sdk.internal.model;

/**
 * Names, by its class name, the event type a callback is registered for.
 */
public class SDKEventType {
    private String mEventType;

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }
}
