/*
 * Response for a card action, carrying only the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class CardActionResponse extends BaseResponse {
}
