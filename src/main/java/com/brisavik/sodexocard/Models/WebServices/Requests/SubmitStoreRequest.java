/*
 * Describes a store by city, county, name, street, street_nr and lat/lng coordinates, all fixed at
 * construction and read through getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class SubmitStoreRequest {

    private String city;
    private String county;
    private String name;
    private String street;
    private String street_nr;
    private double lat;
    private double lng;

    /**
     * Arguments run alphabetically, so lat and lng sit between county and name rather than after
     * the address. The two doubles can be swapped without a compile error.
     */
    public SubmitStoreRequest(String city, String county, double lat, double lng, String name, String street, String street_nr) {
        this.city = city;
        this.county = county;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.street = street;
        this.street_nr = street_nr;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet_nr() {
        return street_nr;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
