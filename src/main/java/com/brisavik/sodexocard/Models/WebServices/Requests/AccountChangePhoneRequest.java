/*
 * Pairs a hash with a phone number. Both are set once in the constructor and only read afterwards,
 * with no format check.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class AccountChangePhoneRequest {

    private String hash;
    private String phone;

    public AccountChangePhoneRequest(String hash, String phone){
        this.hash = hash;
        this.phone = phone;
    }

    public String getHash() {
        return hash;
    }

    public String getPhone() {
        return phone;
    }
}
