/*
 * Gson target for a card reference: company, proxy number, new flag, display order and type.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class Proxy implements Comparable<Proxy> {
    @SerializedName("company")
    public String company;

    @SerializedName("proxy_number")
    public String proxy_number;

    /**
     * is_new stays text, not a boolean.
     */
    @SerializedName("is_new")
    public String isNew;

    @SerializedName("card_order")
    public int cardOrder;

    @SerializedName("card_type")
    public String cardType;

    @Override
    public String toString() {
        // cardType is left out of this text.
        return "Proxy{" +
                "company='" + company + '\'' +
                ", proxy_number='" + proxy_number + '\'' +
                ", is_new='" + isNew + '\'' +
                ", card_order='" + cardOrder + '\'' +
                '}';
    }

    @Override
    public int compareTo(Proxy proxy) {
        // Ascending by cardOrder, as in Card: with orders 1 and 3, this returns -1 and 1 sorts
        // first.
        if (this.cardOrder < proxy.cardOrder) {
            return -1;
        }

        if (this.cardOrder == proxy.cardOrder) {
            return 0;
        }

        return 1;
    }
}
