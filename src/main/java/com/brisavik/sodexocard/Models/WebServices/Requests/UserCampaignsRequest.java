/*
 * Wraps one hash string, set once and read back unchanged through getHash.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class UserCampaignsRequest {

    private String hash;

    public UserCampaignsRequest(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
