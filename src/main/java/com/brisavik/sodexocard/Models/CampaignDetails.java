/*
 * Gson target for one campaign's details, adding begin and a pdf reference; all values stay
 * strings as received.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class CampaignDetails {
    @SerializedName("name") public String name;
    @SerializedName("begin") public String begin;
    @SerializedName("end") public String end;
    @SerializedName("description") public String description;
    @SerializedName("logo") public String logo;
    @SerializedName("image") public String image;
    @SerializedName("pdf") public String pdf;
}
