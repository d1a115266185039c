/*
 * Bundles a hash with p_id, both fixed by the constructor and exposed only through getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class BuyPromotionRequest {

    private String hash;
    private String p_id;

    public BuyPromotionRequest(String hash, String p_id){
        this.hash = hash;
        this.p_id = p_id;
    }

    public String getHash() {
        return hash;
    }

    public String getP_id() {
        return p_id;
    }
}
