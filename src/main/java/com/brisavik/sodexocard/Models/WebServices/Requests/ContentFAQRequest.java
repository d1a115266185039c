/*
 * Wraps a lang value, set once and returned by getLang without change.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ContentFAQRequest {

    private String lang;

    public ContentFAQRequest(String lang){
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
