/*
 * Gson target for a campaign entry; every field, including points and end, arrives as a string
 * named by its JSON key.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class Campaign {
    @SerializedName("name") public String name;
    @SerializedName("description") public String description;
    @SerializedName("logo") public String logo;
    @SerializedName("image") public String image;
    @SerializedName("points") public String points;
    @SerializedName("end") public String end;
    @SerializedName("id") public String id;
}
