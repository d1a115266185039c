/*
 * Wraps one email address, assigned once and returned unchanged by getEmail.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ResendActivationEmailRequest {

    private String email;

    public ResendActivationEmailRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
