/*
 * Unchecked event bus error, made from either a message or a wrapped cause.
 */
package com.renvivex.sdk.eventbus;

public class EventBusRuntimeException extends RuntimeException {

    public EventBusRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public EventBusRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
