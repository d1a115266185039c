/*
 * Holds a single hash, assigned by the constructor and exposed only through its getter.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class UserExpireRequest {

    private String hash;

    public UserExpireRequest(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
