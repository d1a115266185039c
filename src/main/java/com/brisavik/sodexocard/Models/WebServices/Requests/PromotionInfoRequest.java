/*
 * Holds hash and p_id plus an optional lang.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class PromotionInfoRequest {

    private String hash;
    private String p_id;
    private String lang;

    /**
     * Leaves lang null.
     */
    public PromotionInfoRequest(String hash, String p_id) {
        this.hash = hash;
        this.p_id = p_id;
    }

    /**
     * Lang sits between hash and p_id, so p_id moves from second to third place compared with the
     * two-argument form.
     */
    public PromotionInfoRequest(String hash,String lang, String p_id) {
        this.hash = hash;
        this.lang = lang;
        this.p_id = p_id;
    }

    public String getHash() {
        return hash;
    }

    public String getP_id() {
        return p_id;
    }

    public String getLang() {
        return lang;
    }
}
