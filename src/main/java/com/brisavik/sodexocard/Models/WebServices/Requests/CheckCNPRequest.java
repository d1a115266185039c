/*
 * Wraps a single cnp string, set once and returned unchanged by its getter.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CheckCNPRequest {

    private String cnp;

    public CheckCNPRequest(String cnp) {
        this.cnp = cnp;
    }

    public String getCnp() {
        return cnp;
    }
}
