/*
 * Response that adds a private email string, readable through getEmail().
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class CheckTokenResponse extends BaseResponse {
    private String email;

    public String getEmail() {
        return email;
    }
}
