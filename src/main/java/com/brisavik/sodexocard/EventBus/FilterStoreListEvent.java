/*
 * Immutable wrapper for one message string, fixed at construction and read through getMessage.
 */
package com.brisavik.sodexocard.EventBus;

public class FilterStoreListEvent{

    private final String message;

    public FilterStoreListEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
