/*
 * Card data kept by the app: a details list, proxy number, status, company, type, display order,
 * expiry entries and last update. Equality depends only on proxy, and the natural order only on
 * cardOrder.
 */
package com.brisavik.sodexocard.Models;

import java.util.ArrayList;

public class Card implements Comparable<Card> {
    //region Members
    public ArrayList<UserCardDetails> card_details;
    public String proxy;
    public String status;
    public String company;
    public String cardType;
    public int cardOrder;
    public ArrayList<Expiry> expiry;
    public String lastUpdate;
    //endregion

    //region Constructor
    public Card(ArrayList<UserCardDetails> cardDetails, String company, String cardNumber,
                String status, String cardType, int cardOrder, ArrayList<Expiry> expiry, String lastUpdate) {
        this.card_details = cardDetails;
        this.company = company;
        // The constructor takes the card number as cardNumber and stores it in proxy, the field
        // that equals compares.
        this.proxy = cardNumber;
        this.status = status;
        this.cardType = cardType;
        this.cardOrder = cardOrder;
        this.expiry = expiry;
        this.lastUpdate = lastUpdate;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Card)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // Two cards with the same proxy are equal even if every other field differs.
        return ((Card) o).proxy.equals(this.proxy);
    }

    @Override
    public String toString() {
        return "Card{" +
                "card_details=" + card_details +
                ", proxy='" + proxy + '\'' +
                ", status='" + status + '\'' +
                ", company='" + company + '\'' +
                '}';
    }

    @Override
    public int compareTo(Card card) {
        // Ascending by cardOrder: with orders 2 and 5, this returns -1, so a sort puts 2 first;
        // equal orders return 0.
        if (this.cardOrder < card.cardOrder) {
            return -1;
        }

        if (this.cardOrder == card.cardOrder) {
            return 0;
        }

        return 1;
    }
}
