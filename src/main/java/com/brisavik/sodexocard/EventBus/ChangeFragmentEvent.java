package com.brisavik.sodexocard.EventBus;

/**
 * Navigation event: the message is one of the keys in Events, with the id or the index of what the
 * new screen shows.
 */
public class ChangeFragmentEvent {

    private final String message;
    /**
     * Stays null unless the id constructor is used.
     */
    private String id;
    /**
     * Stays 0 unless the index constructor is used, so index 0 and no index look the same.
     */
    private int index;

    public ChangeFragmentEvent(String message) {
        this.message = message;
    }

    public ChangeFragmentEvent(String message, String id) {
        this.message = message;
        this.id = id;
    }

    public ChangeFragmentEvent(String message, int index) {
        this.message = message;
        this.index = index;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }
}
