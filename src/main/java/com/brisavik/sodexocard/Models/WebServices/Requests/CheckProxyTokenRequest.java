/*
 * Wraps one token string; it has the same shape as CheckTokenRequest and ConfirmEmailRequest and
 * differs only in type.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CheckProxyTokenRequest {

    private String token;

    public CheckProxyTokenRequest(String token){
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
