/*
 * Promotion details response: the nested details, the user's points as an int, a purchased string
 * and category names.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotionInfo {
    @SerializedName("promotionInfo") public PromotionDetails promotion_details;
    public int user_points;
    public String purchased;
    public ArrayList<String> categories;
}
