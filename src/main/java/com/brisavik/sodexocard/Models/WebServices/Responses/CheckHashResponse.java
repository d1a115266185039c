/*
 * Response for a hash check, carrying only the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class CheckHashResponse extends BaseResponse {
}
