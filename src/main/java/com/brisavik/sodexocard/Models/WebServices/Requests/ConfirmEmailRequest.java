/*
 * Carries one token string, assigned once in the constructor and exposed through its getter.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ConfirmEmailRequest {

    private String token;

    public ConfirmEmailRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
