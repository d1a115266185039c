/*
 * Response that adds one private info string, readable through getInfo().
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class UserExpireResponse extends BaseResponse {
    private String info;

    public String getInfo() {
        return info;
    }
}
