/*
 * Response that adds a list of Question entries, read from the JSON key content.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Question;

import java.util.ArrayList;

public class ContactFAQResponse extends BaseResponse {
    @SerializedName("content")
    public ArrayList<Question> content;
}
