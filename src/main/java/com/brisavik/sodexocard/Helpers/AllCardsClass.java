/*
 * Wraps a list of Card objects and stores the given list reference as it is.
 */
package com.brisavik.sodexocard.Helpers;

import com.brisavik.sodexocard.Models.Card;

import java.util.ArrayList;

public class AllCardsClass {

    public ArrayList<Card> cards;

    public AllCardsClass(ArrayList<Card> c){
        cards = c;
    }

}
