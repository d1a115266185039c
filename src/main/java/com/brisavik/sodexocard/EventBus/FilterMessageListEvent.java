/*
 * Immutable wrapper for one message string, fixed at construction and read through getMessage.
 */
package com.brisavik.sodexocard.EventBus;

public class FilterMessageListEvent{

    private final String message;

    public FilterMessageListEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
