/*
 * Response that adds expiry entries, a CardInfo object and a last-updated string to the shared
 * status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.CardInfo;
import com.brisavik.sodexocard.Models.Expiry;

import java.util.ArrayList;

public class CardInformationResponse extends BaseResponse {

    /**
     * Starts as an empty list, so it is non-null before any parsing; the field has no annotation
     * and is read under its own name.
     */
    public ArrayList<Expiry> expiry = new ArrayList<>();
    @SerializedName("info")
    public CardInfo info;
    /**
     * Kept as a raw string from last_updated and never parsed here.
     */
    @SerializedName("last_updated")
    public String lastUpdated;
}
