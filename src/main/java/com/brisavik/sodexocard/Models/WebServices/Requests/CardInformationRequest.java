/*
 * Pairs a hash with a proxy. Both are fixed when constructed and read back through getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CardInformationRequest {

    private String hash;
    private String proxy;

    public CardInformationRequest(String hash,String proxy){
        this.hash = hash;
        this.proxy = proxy;
    }

    public String getHash() {
        return hash;
    }

    public String getProxy() {
        return proxy;
    }
}
