/*
 * Response that adds promotions together with lists of counties, localities and categories.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Promotion;

import java.util.ArrayList;

public class PromotionsResponse extends BaseResponse {
    @SerializedName("promotions")
    public ArrayList<Promotion> promotions;

    /**
     * These three lists have no annotation, so each one is read under its own field name and stays
     * null when its key is absent.
     */
    public ArrayList<String> counties;
    public ArrayList<String> localities;
    public ArrayList<String> categories;
}
