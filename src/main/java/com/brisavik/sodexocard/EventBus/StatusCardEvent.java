/*
 * Holds one status string in a public field that the constructor sets.
 */
package com.brisavik.sodexocard.EventBus;

public class StatusCardEvent {

    public String status;

    public StatusCardEvent(String status) {
        this.status = status;
    }
}
