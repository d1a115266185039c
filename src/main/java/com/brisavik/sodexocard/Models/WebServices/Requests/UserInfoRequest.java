/*
 * Carries one hash value, fixed at construction and returned by getHash.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class UserInfoRequest {

    private String hash;

    public UserInfoRequest(String hash){
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
