/*
 * Immutable event carrying a single message string, fixed when it is constructed.
 */
package com.brisavik.sodexocard.EventBus;

public class DialogEvent {

    private final String message;

    public DialogEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
