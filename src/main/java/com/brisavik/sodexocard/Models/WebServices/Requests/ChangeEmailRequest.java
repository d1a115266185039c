/*
 * Holds cnp and email, fixed by the constructor. Unlike AccountChangeEmailRequest, it carries no
 * hash.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ChangeEmailRequest {

    private String cnp;
    private String email;

    public ChangeEmailRequest(String cnp, String email) {
        this.cnp = cnp;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getCnp() {
        return cnp;
    }
}
