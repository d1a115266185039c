/*
 * Response for an account email change, carrying only the shared status and message fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class AccountChangeEmailResponse extends BaseResponse {
}
