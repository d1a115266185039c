/*
 * Holds the filters c_id, category, county and locality alongside a hash. Which ones stay null
 * depends on the constructor chosen.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class PromotionsRequest {

    private String c_id;
    private String category;
    private String county;
    private String hash;
    private String locality;

    /**
     * Only hash is set; the other four fields remain null.
     */
    public PromotionsRequest(String hash){
        this.hash = hash;
    }

    /**
     * Sets c_id and hash, with c_id first; category, county and locality stay null.
     */
    public PromotionsRequest(String c_id, String hash){
        this.c_id = c_id;
        this.hash = hash;
    }

    /**
     * Takes five strings in alphabetical order, with hash fourth.
     */
    public PromotionsRequest(String c_id, String category, String county, String hash, String locality) {
        this.c_id = c_id;
        this.category = category;
        this.county = county;
        this.hash = hash;
        this.locality = locality;
    }

    public String getC_id() {
        return c_id;
    }

    public String getHash() {
        return hash;
    }

    public String getCategory() {
        return category;
    }

    public String getCounty() {
        return county;
    }

    public String getLocality() {
        return locality;
    }
}
