/*
 * Response that adds a list of Background entries to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Background;

import java.util.List;

public class GetBackgroundsResponse extends BaseResponse {

    /**
     * The JSON key backgrounds is mapped onto this differently named field.
     */
    @SerializedName("backgrounds")
    public List<Background> backgroundList;

}
