/*
 * Holds commnet text, a hash, p_id and an optional name.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class PromotionFeedbackRequest {

    private String commnet;
    private String hash;
    private String p_id;
    private String name;

    /**
     * Leaves name null.
     */
    public PromotionFeedbackRequest(String commnet, String hash, String p_id) {
        this.commnet = commnet;
        this.hash = hash;
        this.p_id = p_id;
    }

    /**
     * Name goes third, between hash and p_id. Moving from the three-argument form therefore means
     * inserting it before p_id.
     */
    public PromotionFeedbackRequest(String commnet, String hash,String name, String p_id) {
        this.commnet = commnet;
        this.hash = hash;
        this.name = name;
        this.p_id = p_id;
    }

    public String getCommnet() {
        return commnet;
    }

    public String getHash() {
        return hash;
    }

    public String getP_id() {
        return p_id;
    }

    public String getName() {
        return name;
    }
}
