/*
 * Holds optional location and lang values, which stay null unless a constructor sets them.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class StoreCategoriesRequest {

    private String location;
    private String lang;

    public StoreCategoriesRequest(){}

    public StoreCategoriesRequest(String location){
        this.location = location;
    }

    /**
     * Lang comes first here, so location moves from the one-argument form's only slot to second
     * place.
     */
    public StoreCategoriesRequest(String lang, String location){
        this.location = location;
        this.lang = lang;
    }

    public String getLocation() {
        return location;
    }

    public String getLang() {
        return lang;
    }
}
