/*
 * Holds the new password and the reset token for a password change, both set once in the
 * constructor and read through getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ChangePasswordRequest {

    private String password;
    private String token;

    /**
     * token is the one the reset link carries.
     */
    public ChangePasswordRequest(String password, String token) {
        this.password = password;
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
