/*
 * Response that adds a list of Campaign entries, read from the JSON key campaigns.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Campaign;

import java.util.ArrayList;

public class UserCampaignsResponse extends BaseResponse {

    @SerializedName("campaigns")
    public ArrayList<Campaign> campaigns;
}
