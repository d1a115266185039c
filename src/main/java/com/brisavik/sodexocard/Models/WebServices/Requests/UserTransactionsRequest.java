/*
 * Holds begin and end values with hash and proxy, all fixed at construction.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class UserTransactionsRequest {

    private String begin;
    private String end;
    private String hash;
    private String proxy;

    /**
     * Uses the same order as EmailTransactionsRequest without lang, so begin and end lead. All are
     * strings, so swapped begin and end values still compile.
     */
    public UserTransactionsRequest(String begin, String end, String hash, String proxy) {
        this.begin = begin;
        this.end = end;
        this.hash = hash;
        this.proxy = proxy;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public String getHash() {
        return hash;
    }

    public String getProxy() {
        return proxy;
    }
}
