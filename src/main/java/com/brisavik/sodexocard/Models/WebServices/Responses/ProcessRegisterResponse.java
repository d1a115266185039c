/*
 * Registration response that adds an identificator and a phone-verification flag, both
 * package-private with public getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class ProcessRegisterResponse extends BaseResponse {

    String identificator;
    boolean should_verify_number;

    public String getIdentificator() {
        return identificator;
    }
    /**
     * Returns should_verify_number under a different getter name; it is false when the key is
     * absent.
     */
    public boolean getShouldValidatePhone(){
        return should_verify_number;
    }
}
