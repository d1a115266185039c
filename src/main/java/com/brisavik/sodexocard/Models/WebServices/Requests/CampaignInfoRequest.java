/*
 * Holds c_id and an optional lang, both read through getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CampaignInfoRequest {

    private String c_id;
    private String lang;

    /**
     * Leaves lang null; use the two-argument form to set it.
     */
    public CampaignInfoRequest(String c_id){
        this.c_id = c_id;
    }

    public CampaignInfoRequest(String c_id, String lang) {
        this.c_id = c_id;
        this.lang = lang;
    }

    public String getC_id() {
        return c_id;
    }

    public String getLang() {
        return lang;
    }
}
