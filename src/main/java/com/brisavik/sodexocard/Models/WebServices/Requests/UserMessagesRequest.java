/*
 * Wraps a hash string that the constructor sets and getHash returns unchanged.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class UserMessagesRequest {

    private String hash;

    public UserMessagesRequest(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
