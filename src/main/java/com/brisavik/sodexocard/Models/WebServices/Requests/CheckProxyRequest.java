/*
 * Pairs cnp with proxy, in that argument order. Both stay exactly as passed, including null, since
 * nothing is checked.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CheckProxyRequest {

    private String cnp;
    private String proxy;

    public CheckProxyRequest(String cnp, String proxy) {
        this.cnp = cnp;
        this.proxy = proxy;
    }

    public String getCnp() {
        return cnp;
    }

    public String getProxy() {
        return proxy;
    }
}
