/*
 * Holds no data, and its no-argument constructor does nothing, so only the type matters.
 */
package com.brisavik.sodexocard.EventBus;

public class CampaignEvent{

    public CampaignEvent() {
    }
}
