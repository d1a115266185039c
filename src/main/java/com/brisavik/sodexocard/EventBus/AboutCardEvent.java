/*
 * Holds one type string in a public field that the constructor sets.
 */
package com.brisavik.sodexocard.EventBus;

public class AboutCardEvent {

    public String type;

    public AboutCardEvent(String type) {
        this.type = type;
    }
}
