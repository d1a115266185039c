/*
 * Pairs a comment and a name with an int s_id.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class SendLocationFeedbackRequest {

    private String comment;
    private String name;
    /**
     * This is an int, unlike the string ids in the promotion requests, so a caller holding s_id as
     * text must parse it first.
     */
    private int s_id;

    public SendLocationFeedbackRequest(String comment, String name, int s_id) {
        this.comment = comment;
        this.name = name;
        this.s_id = s_id;
    }

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    public int getS_id() {
        return s_id;
    }
}
