/*
 * Response that adds account and contact strings to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class CheckCNPResponse extends BaseResponse {

    /**
     * Starts as an empty string rather than null; the fields below have no initialiser and start
     * as null.
     */
    public String info = "";

    public String account_type;
    public String cnp;
    public String user_type;
    public String email;
    public String hidden_email;

}
