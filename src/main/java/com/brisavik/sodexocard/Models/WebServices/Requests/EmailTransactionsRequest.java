/*
 * Holds begin and end values with hash, lang and proxy, all fixed at construction and read by
 * getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class EmailTransactionsRequest {

    private String begin;
    private String end;
    private String lang;
    private String hash;
    private String proxy;

    /**
     * Arguments run begin, end, hash, lang, proxy, unlike the fields, where lang precedes hash.
     * Swapping these strings still compiles.
     */
    public EmailTransactionsRequest(String begin, String end, String hash, String lang, String proxy) {
        this.begin = begin;
        this.end = end;
        this.hash = hash;
        this.lang = lang;
        this.proxy = proxy;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public String getLang() {
        return lang;
    }

    public String getHash() {
        return hash;
    }

    public String getProxy() {
        return proxy;
    }
}
