/*
 * Wraps one hash string, set by the constructor and read via getHash.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class LogoutRequest {

    private String hash;

    public LogoutRequest(String hash){
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
