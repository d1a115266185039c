/*
 * Holds the e-mail address for a forgotten-password request, set once in the constructor.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ForgotRequest {

    private String email;

    public ForgotRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
