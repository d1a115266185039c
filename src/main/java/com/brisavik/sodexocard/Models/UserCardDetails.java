/*
 * Holds one card balance entry filled by Gson. It returns either the plain amount or its RO form
 * depending on the saved language, and can add its plain amount to another entry's.
 */
package com.brisavik.sodexocard.Models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public class UserCardDetails {

    @SerializedName("Amount")
    private String amount;

    @SerializedName("Amount_RO")
    private String amountRO;

    @SerializedName("ProductCode")
    public String product_code;

    @SerializedName("Currency")
    public String currency;

    public UserCardDetails() {
    }

    /**
     * Picks amountRO when pref_language is ro, which is also the default, and amount otherwise.
     * Either can be null if that key was missing.
     */
    public String getAmount(Context context) {
        SharedPreferences languagePreferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        String language = languagePreferences.getString("pref_language", "ro");

        if (language.equals("ro")) {
            return amountRO;
        } else {
            return amount;
        }
    }

    /**
     * Parses the plain amount of both this entry and card, never the RO fields, as floats and
     * formats their sum. If either is null or unparsable, the fallback string is returned instead:
     * 0,00 for ro and 0.00 otherwise.
     */
    public String accountSum(Context context, UserCardDetails card) {
        String SUM;
        SharedPreferences languagePreferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        String language = languagePreferences.getString("pref_language", "ro");

        // The pattern gives at least one integer digit and exactly two decimals. The separator
        // comes from the device's default locale, not from pref_language. For example, 12.5 plus 3
        // gives 15.50 under an English locale.
        DecimalFormat df = new DecimalFormat("#0.00");

        if (language.equals("ro")) {
            df = new DecimalFormat("#0.00");
            SUM = "0,00";
        } else {
            SUM = "0.00";
        }

        try {
            float a = Float.parseFloat(this.amount);
            float b = Float.parseFloat(card.amount);
            SUM = df.format(a + b);
        } catch (Exception ignored) {

        }

        return SUM;
    }

    @Override
    public String toString() {
        return "UserCardDetails{" +
                "amount='" + amount + '\'' +
                ", amountRO='" + amountRO + '\'' +
                ", product_code='" + product_code + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
