/*
 * Pairs an email with a proxy.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ConfirmProxyRequest {

    /**
     * These fields are package-private, so same-package code can reassign them directly.
     */
    String email;
    String proxy;

    public ConfirmProxyRequest(String email, String proxy){
        this.email = email;
        this.proxy = proxy;
    }

    public String getEmail() {
        return email;
    }

    public String getProxy() {
        return proxy;
    }
}
