/*
 * Response that adds one CountInfo object, a type imported from the Requests package.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.brisavik.sodexocard.Models.WebServices.Requests.CountInfo;

public class InfoCountResponse extends BaseResponse {
    public CountInfo info;
}
