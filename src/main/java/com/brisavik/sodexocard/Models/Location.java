/*
 * Gson target for a place on the map, with identity, category, contact, coordinates, address parts
 * and card acceptance fields.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so instances can be written with Java serialization, for example into an Android
 * Bundle.
 */
public class Location implements Serializable {

    @SerializedName("id") public String id;
    @SerializedName("name") public String name;
    @SerializedName("description") public String description;
    @SerializedName("category") public String category;
    @SerializedName("phone_number") public String phone_number;
    @SerializedName("website") public String website;
    /**
     * Coordinates are strings and must be parsed to numbers before use as a position.
     */
    @SerializedName("lat") public String lat;
    @SerializedName("lng") public String lng;
    @SerializedName("street") public String street;
    @SerializedName("street_nr") public String street_nr;
    @SerializedName("street_type") public String street_type;
    @SerializedName("city") public String city;
    @SerializedName("county") public String county;
    @SerializedName("card_types") public String card_types;
    @SerializedName("card") public String card;
    @SerializedName("ticket") public String ticket;
}
