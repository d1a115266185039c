/*
 * Response for a password change, carrying only the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class ChangePasswordResponse extends BaseResponse {
}
