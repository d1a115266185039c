/*
 * Response for buying a promotion, carrying only the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class BuyPromotionResponse extends BaseResponse {
}
