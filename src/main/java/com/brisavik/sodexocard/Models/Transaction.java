/*
 * Holds one transaction as Gson fills it from the keys named in @SerializedName, with every value
 * kept as a string. It turns two of them into display text: the description into a localized type
 * label, and the amount into the variant that matches the saved language.
 */
package com.brisavik.sodexocard.Models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.R;

public class Transaction {

    @SerializedName("ProductCode")
    public String product_code;

    @SerializedName("TransactionCode")
    public String transaction_code;

    @SerializedName("TransAmt")
    public String trans_amt;

    /**
     * Alternate form of the amount, returned instead of trans_amt when the saved language is ro.
     */
    @SerializedName("TransAmt_RO")
    public String trans_amt_ro;

    @SerializedName("BillingCurrency")
    public String billing_currency;

    @SerializedName("TransCurrency")
    public String trans_currency;

    @SerializedName("TransStatus")
    public String trans_status;

    @SerializedName("TransSettleDate")
    public String trans_settle_date;

    @SerializedName("MerchantName")
    public String merchant_name;

    @SerializedName("Description")
    public String description;

    @SerializedName("ExRate")
    public String ex_rate;

    @SerializedName("TransactionDate")
    public String transaction_date;

    @SerializedName("TransRefNo")
    public String trans_ref_no;

    @SerializedName("TransactionTime")
    public String transaction_time;

    /**
     * No-argument constructor that lets Gson create instances before setting the fields.
     */
    public Transaction(){}

    /**
     * Maps exact, case-sensitive description values to string resources. Null or any unlisted
     * description yields an empty string.
     */
    public String getTransactionType(Context context){

        // This check comes first because a switch on a null String throws NullPointerException.
        if(description == null){
            return "";
        }

        switch (description){
            case "Purchase":{
                return context.getResources().getString(R.string.transactions_type_purchase);
            }
            case "Corporate NOPF TopUp":{
                return context.getResources().getString(R.string.transactions_type_topup);
            }
            case "Corporate NOPF Refund":{
                return context.getResources().getString(R.string.transactions_type_refund);
            }
            case "Reversed":{
                return context.getResources().getString(R.string.transactions_type_reversed);
            }
            default: return "";
        }
    }

    /**
     * Reads pref_language from the private shared_preferences file, defaulting to ro, so with no
     * saved choice trans_amt_ro is returned. The result is null if the chosen field was absent
     * from the data.
     */
    public String getTransactionAmount(Context context){
        SharedPreferences languagePreferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        String language = languagePreferences.getString("pref_language", "ro");

        // Only the exact value ro picks the RO field; any other value, such as en, gets trans_amt.
        if(language.equals("ro")) {
            return trans_amt_ro;
        }else{
            return trans_amt;
        }
    }

}
