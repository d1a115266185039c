/*
 * Gson model whose Details list stays null when the data has no Details key.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserCard {

    @SerializedName("Details")
    public ArrayList<UserCardDetails> Details = null;

    public UserCard() {
    }
}
