/*
 * Holds one message string in a public, mutable field that the constructor sets.
 */
package com.brisavik.sodexocard.EventBus;

public class SearchQuestionsEvent{

    public String message;

    public SearchQuestionsEvent(String message) {
        this.message = message;
    }
}
