/*
 * Holds one cnp string in a public, mutable field that the constructor sets.
 */
package com.brisavik.sodexocard.EventBus;

public class ChangeEmailEvent {

    public String cnp;

    public ChangeEmailEvent(String cnp) {
        this.cnp = cnp;
    }
}
