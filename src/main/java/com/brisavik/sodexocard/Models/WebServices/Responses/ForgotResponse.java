/*
 * Response that adds an email, a cnp and an account_type string to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class ForgotResponse extends BaseResponse {

    /**
     * Private and read through getEmail(), while cnp and account_type are public.
     */
    private String email;
    public String cnp;
    public String account_type;

    public String getEmail() {
        return email;
    }
}
