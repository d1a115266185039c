/*
 * Response that adds a list of Location entries to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Location;

import java.util.ArrayList;

public class LocalStoresResponse extends BaseResponse {

    /**
     * Filled from the JSON key stores, not locations as in AllStoresResponse.
     */
    @SerializedName("stores")
    public ArrayList<Location> locations;
}
