/*
 * Immutable wrapper for one message string; the top-bar fragment shown here posts
 * Events.SHOW_DRAWER in it.
 */
package com.brisavik.sodexocard.EventBus;

public class ChangeTopBarFragmentEvent{

    private final String message;

    public ChangeTopBarFragmentEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
