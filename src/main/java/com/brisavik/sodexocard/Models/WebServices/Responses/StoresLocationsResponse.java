/*
 * Response that adds a list of location strings, not Location objects.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoresLocationsResponse extends BaseResponse{

    @SerializedName("locations")
    public ArrayList<String> locations;
}
