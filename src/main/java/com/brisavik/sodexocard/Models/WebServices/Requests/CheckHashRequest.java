/*
 * Wraps one hash string, fixed at construction and returned as given by getHash.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CheckHashRequest {

    private String hash;

    public CheckHashRequest(String hash){
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
