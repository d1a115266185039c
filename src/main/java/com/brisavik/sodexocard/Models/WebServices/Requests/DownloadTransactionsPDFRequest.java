/*
 * Holds data, hash and proxy strings, each set once in the constructor.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class DownloadTransactionsPDFRequest {

    private String data;
    private String hash;
    private String proxy;

    public DownloadTransactionsPDFRequest(String data, String hash, String proxy){
        this.data = data;
        this.hash = hash;
        this.proxy = proxy;
    }

    /**
     * Returns the data field, which is the constructor's first argument.
     */
    public String getDate() {
        return data;
    }

    public String getHash() {
        return hash;
    }

    public String getProxy() {
        return proxy;
    }
}
