/*
 * Carries a hash with a message and a subject, stored exactly as given.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CustomEmailRequest {

    private String hash;
    private String message;
    private String subject;

    /**
     * Message precedes subject in the argument list. Both are strings, so swapping them still
     * compiles.
     */
    public CustomEmailRequest(String hash, String message, String subject) {
        this.hash = hash;
        this.message = message;
        this.subject = subject;
    }

    public String getHash() {
        return hash;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }
}
