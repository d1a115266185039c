/*
 * Response that adds five public string fields to the shared status fields; dismissable is kept as
 * a string, not a boolean.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class PullNotificationsResponse extends BaseResponse {
    public String title;
    public String dismissable;
    public String action;
    public String url;
    public String id;
}
