/*
 * Gson target for one merchant transaction record, mapped from PascalCase keys. It holds the
 * authorization id, merchant id and name, terminal, category code, entry mode and country, with
 * credit and debit amounts as strings.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class Obiect {

    @SerializedName("AuthId") public String auth_id;
    @SerializedName("MerchantId") public String merchant_id;
    @SerializedName("MerchantName") public String merchant_name;
    @SerializedName("BillingAmtCr") public String billing_amt_cr;
    @SerializedName("MccCode") public String Mcc_code;
    @SerializedName("TerminalId") public String terminal_id;
    @SerializedName("PosEntryMode") public String pos_entry_mode;
    @SerializedName("BillingAmtDr") public String billing_amt_dr;
    @SerializedName("MerchCountryCode") public String merch_country_code;

    }
