package com.norredor.mobilehall.entity;

/**
 * An event posted on the EventBus; its type says what happened ("logout").
 */
public class AnyEventType {

    private String eventType;

    public AnyEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
