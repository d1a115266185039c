/*
 * Gson model that carries one proxyNumber string, read directly or through the getter.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class UserProxy {
    @SerializedName("proxyNumber")
    public String proxyNumber;


    public UserProxy() {

    }

    public String getProxyNumber() {
        return proxyNumber;
    }
}
