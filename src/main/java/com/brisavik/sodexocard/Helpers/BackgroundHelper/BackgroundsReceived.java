/*
 * EventBus message that carries one GetBackgroundsResponse from BackgroundHelper to its
 * subscribers.
 */
package com.brisavik.sodexocard.Helpers.BackgroundHelper;

import com.brisavik.sodexocard.Models.WebServices.Responses.GetBackgroundsResponse;

public class BackgroundsReceived {
    public GetBackgroundsResponse response;

    public BackgroundsReceived(GetBackgroundsResponse response){
        this.response = response;
    }
}
