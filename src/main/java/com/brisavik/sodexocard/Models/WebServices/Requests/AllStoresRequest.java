/*
 * Holds store filters (category, location and card type), each starting as an empty string that
 * the overloaded constructors replace.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class AllStoresRequest {

    private String category = "";
    private String location = "";
    private String cardType = "";

    public AllStoresRequest(){}

    public AllStoresRequest(String category){
        this.category = category;
    }

    public AllStoresRequest(String category,String location){
        this.category = category;
        this.location = location;
    }

    /**
     * Card type comes first in this overload, before category and location. Any field a shorter
     * overload skips stays an empty string.
     */
    public AllStoresRequest(String cardType, String category, String location){
        this.category = category;
        this.location = location;
        this.cardType = cardType;
    }

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public String getCardType() {
        return cardType;
    }
}
