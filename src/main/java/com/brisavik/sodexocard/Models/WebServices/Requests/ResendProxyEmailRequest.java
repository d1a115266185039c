/*
 * Holds a single email string, fixed at construction and read back through its getter.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ResendProxyEmailRequest {

    private String email;

    public ResendProxyEmailRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
