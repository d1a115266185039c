/*
 * Gson target for a card response with PascalCase keys; ProductInfo and CustomerInfo are parsed
 * into nested UserCard and CustomerInfo objects.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class CardInfo   {

    @SerializedName("TxnRefNo") public String TxnRefNo;
    @SerializedName("CardStatus") public String CardStatus;
    @SerializedName("ProxyNumber") public String ProxyNumber;
    @SerializedName("ProductInfo") public UserCard ProductInfo;
    @SerializedName("CustomerInfo") public CustomerInfo CustomerInfo;

}
