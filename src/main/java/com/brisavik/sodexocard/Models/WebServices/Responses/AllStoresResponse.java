/*
 * Response that adds a list of Location entries to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Location;

import java.util.ArrayList;

public class AllStoresResponse extends BaseResponse {

    /**
     * Filled from the JSON key locations; it stays null if the key is missing.
     */
    @SerializedName("locations")
    public ArrayList<Location> locations;
}
