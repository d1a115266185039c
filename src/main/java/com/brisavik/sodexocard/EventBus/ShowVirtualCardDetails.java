/*
 * Wraps one VirtualCard reference in a public field, which stores the caller's object itself
 * rather than a copy.
 */
package com.brisavik.sodexocard.EventBus;

import com.brisavik.sodexocard.Models.VirtualCard;

public class ShowVirtualCardDetails {
    public VirtualCard virtualCard;
    public ShowVirtualCardDetails(VirtualCard virtualCard) {
        this.virtualCard = virtualCard;
    }
}
