/*
 * Response that adds a list of CampaignDetails to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.CampaignDetails;

import java.util.ArrayList;

public class CampaignInfoResponse extends BaseResponse {
    /**
     * Mapped from the JSON key info; it stays null if the key is absent.
     */
    @SerializedName("info")
    public ArrayList<CampaignDetails> info;
}
