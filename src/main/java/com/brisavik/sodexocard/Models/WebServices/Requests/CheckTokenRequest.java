/*
 * Holds a single token, set by the constructor and read back unchanged through getToken.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CheckTokenRequest {

    private String token;

    public CheckTokenRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
