/*
 * Carries begin, end and proxy strings plus a card index in public, mutable fields, each copied
 * unchanged from the constructor arguments.
 */
package com.brisavik.sodexocard.EventBus;

public class FilterTransactionListEvent {

    public String begin;
    public String end;
    public String proxy;
    public int cardIndex;

    public FilterTransactionListEvent(String begin, String end, String proxy, int cardIndex) {

        this.begin = begin;
        this.end = end;
        this.proxy = proxy;
        this.cardIndex = cardIndex;
    }

}
