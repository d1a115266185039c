/*
 * Response that adds a list of category names, read from the JSON key categories.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreCategoriesResponse extends BaseResponse {
    @SerializedName("categories")
    public ArrayList<String> categories;
}
