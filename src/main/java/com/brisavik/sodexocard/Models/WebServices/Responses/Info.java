/*
 * Login-reply user data whose name and e-mail fields start empty.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

/**
 * The "info" object of the login reply.
 */
public class Info {

    /**
     * Because of these defaults, the getters return "" rather than null for any key the reply
     * leaves out.
     */
    private String nume = "";
    private String prenume = "";
    private String email = "";

    public String getNume() {
        return nume;
    }

    public String getPrenume() {
        return prenume;
    }

    public String getEmail() {
        return email;
    }
}
