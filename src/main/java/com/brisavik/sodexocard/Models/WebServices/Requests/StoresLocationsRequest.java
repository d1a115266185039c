/*
 * Holds an optional category. The no-argument constructor leaves it null, unlike
 * AllStoresRequest's empty-string default.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class StoresLocationsRequest {

    private String category;

    public StoresLocationsRequest(){}

    public StoresLocationsRequest(String category){
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
