/*
 * Pairs a hash with a lang, in that argument order. Both are stored as passed and read through
 * getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class UserProxiesRequest {

    private String hash;
    private String lang;

    public UserProxiesRequest(String hash, String lang) {
        this.hash = hash;
        this.lang = lang;
    }

    public String getHash() {
        return hash;
    }

    public String getLang() {
        return lang;
    }
}
