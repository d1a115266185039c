/*
 * Holds four lists of text lines, a full and a minimal one for each of two card kinds, set
 * together in the constructor and read through getters.
 */
package com.brisavik.sodexocard.Models;

import java.util.ArrayList;

public class AboutCardsModel {
    /**
     * The initial empty lists are replaced by the constructor's arguments, so each getter returns
     * exactly the list passed in, even if it is null.
     */
    ArrayList<String> gustoInfo = new ArrayList<>();
    ArrayList<String> gustoMinimalInfo = new ArrayList<>();
    ArrayList<String> turistInfo = new ArrayList<>();
    ArrayList<String> turistMinimalInfo = new ArrayList<>();

    public AboutCardsModel(ArrayList<String> gustoInfo, ArrayList<String> gustoMinimalInfo, ArrayList<String> turistInfo, ArrayList<String> turistMinimalInfo) {
        this.gustoInfo = gustoInfo;
        this.gustoMinimalInfo = gustoMinimalInfo;
        this.turistInfo = turistInfo;
        this.turistMinimalInfo = turistMinimalInfo;
    }

    public ArrayList<String> getGustoInfo() {
        return gustoInfo;
    }

    public ArrayList<String> getGustoMinimalInfo() {
        return gustoMinimalInfo;
    }

    public ArrayList<String> getTuristInfo() {
        return turistInfo;
    }

    public ArrayList<String> getTuristMinimalInfo() {
        return turistMinimalInfo;
    }
}
