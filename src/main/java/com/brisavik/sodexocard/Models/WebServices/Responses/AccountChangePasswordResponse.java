/*
 * Response for an account password change, carrying only the shared status and message fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class AccountChangePasswordResponse extends BaseResponse {
}
