/*
 * Base type for most response classes here, holding status, message and userMessage as private
 * fields with read-only getters. Subclasses add their own payload fields beside these three.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class BaseResponse {
    private String status;
    private String message;
    /**
     * There is no setter for userMessage, so the value comes only from deserialization.
     */
    private String userMessage;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
