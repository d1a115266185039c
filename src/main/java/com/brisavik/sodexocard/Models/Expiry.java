/*
 * Expiry entry: the date comes from expire_date, the amount maps by field name.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class Expiry {

    @SerializedName("expire_date")
    public String expireDate;

    public String amount;
}
