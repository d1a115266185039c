/*
 * Groups an action string with hash and proxy, all set once at construction.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CardActionRequest {

    private String hash;
    private String proxy;
    private String action;

    /**
     * Action comes first here, before hash and proxy. All are strings, so misordered calls still
     * compile.
     */
    public CardActionRequest(String action, String hash, String proxy) {
        this.action = action;
        this.hash = hash;
        this.proxy = proxy;
    }

    public String getAction() {
        return action;
    }

    public String getHash() {
        return hash;
    }

    public String getProxy() {
        return proxy;
    }
}
