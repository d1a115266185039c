/*
 * Response that adds an unread count and a list of Message entries.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Message;

import java.util.ArrayList;

public class UserMessagesResponse extends BaseResponse {


    /**
     * Has no annotation and is read under its own name; it stays 0 when the key is absent.
     */
    public int unread_nr;

    @SerializedName("messages")
    public ArrayList<Message> messages;

}
