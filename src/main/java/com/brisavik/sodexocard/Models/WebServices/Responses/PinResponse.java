package com.brisavik.sodexocard.Models.WebServices.Responses;

/**
 * Reply of changePin: only the common message and userMessage are read.
 */
public class PinResponse extends BaseResponse {
}
