/*
 * Holds a login's e-mail, password and push token along with a platform name. The values are set
 * in the constructor and exposed only through getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class LoginRequest {

    private String email;
    private String password;
    private String token;
    /**
     * No constructor or setter changes this, so every login built here reports "android".
     */
    private String os = "android";

    /**
     * token is the device's push registration token, sent as deviceToken.
     */
    public LoginRequest(String email, String password, String token) {
        this.email = email;
        this.password = password;
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getOs() {
        return os;
    }
}
