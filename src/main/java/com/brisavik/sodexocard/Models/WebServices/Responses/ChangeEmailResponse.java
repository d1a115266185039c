/*
 * Response for an email change, carrying only the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class ChangeEmailResponse extends BaseResponse {
}
