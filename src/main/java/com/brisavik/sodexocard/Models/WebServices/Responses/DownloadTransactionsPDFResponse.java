/*
 * Response for a transactions PDF download, carrying only the shared status fields.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class DownloadTransactionsPDFResponse extends BaseResponse {
}
