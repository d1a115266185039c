/*
 * Response that adds a list of VirtualCard entries to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.VirtualCard;

import java.util.ArrayList;

public class GetVirtualCardsResponse extends BaseResponse {
    /**
     * The singular JSON key virtual_card fills this list field.
     */
    @SerializedName("virtual_card")
    public ArrayList<VirtualCard> cards;
}
