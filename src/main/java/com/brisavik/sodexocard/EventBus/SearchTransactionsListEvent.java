/*
 * Holds one message string in a public, mutable field that the constructor sets.
 */
package com.brisavik.sodexocard.EventBus;

public class SearchTransactionsListEvent {

    public String message;

    public SearchTransactionsListEvent(String message) {
        this.message = message;
    }
}
