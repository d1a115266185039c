/*
 * Response that adds one PromotionInfo object, read from promotion_info.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.PromotionInfo;

public class PromotionInfoResponse extends BaseResponse {
    @SerializedName("promotion_info")
    public PromotionInfo promotion_info;
}
