/*
 * Holds a latitude and longitude plus an optional card type.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class LocalStoresRequest {

    /**
     * Package-private fields; cardType stays null unless the three-argument constructor sets it.
     */
    double latitude;
    double longitude;
    String cardType;

    /**
     * Leaves cardType null. The other overload takes cardType first, before the coordinates.
     */
    public LocalStoresRequest(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocalStoresRequest(String cardType, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cardType = cardType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCardType() {
        return cardType;
    }
}
