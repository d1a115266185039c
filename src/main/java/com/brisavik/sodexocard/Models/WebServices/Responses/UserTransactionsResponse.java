/*
 * Response that adds a list of Transaction entries, read from the JSON key transactions.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Transaction;

import java.util.ArrayList;

public class UserTransactionsResponse extends BaseResponse {

    /**
     * Stays null rather than empty when the key is missing.
     */
    @SerializedName("transactions")
    public ArrayList<Transaction> transactions;
}
