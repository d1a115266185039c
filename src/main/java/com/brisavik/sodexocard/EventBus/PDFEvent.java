/*
 * Wraps one message string; the only constructor always replaces the null initializer.
 */
package com.brisavik.sodexocard.EventBus;

public class PDFEvent {

    private String message = null;
    public PDFEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
