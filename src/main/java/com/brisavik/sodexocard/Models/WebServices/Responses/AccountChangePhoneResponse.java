/*
 * Response for an account phone change that adds one flag to the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;

public class AccountChangePhoneResponse extends BaseResponse {
    /**
     * Filled from the JSON key should_verify_number and exposed through shouldVerifyPhone(); it
     * stays false when the key is absent.
     */
    @SerializedName("should_verify_number")
    boolean shouldVerifyPhone;

    public boolean shouldVerifyPhone() {
        return shouldVerifyPhone;
    }
}
