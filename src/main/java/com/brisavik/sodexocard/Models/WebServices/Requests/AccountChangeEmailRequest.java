/*
 * Holds a hash and a new email address. The constructor stores both unchanged and the getters
 * return them, with no validation.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class AccountChangeEmailRequest {

    private String hash;
    private String new_email;

    public AccountChangeEmailRequest(String hash, String new_email){
        this.hash = hash;
        this.new_email = new_email;
    }

    public String getHash() {
        return hash;
    }

    public String getNew_email() {
        return new_email;
    }
}
