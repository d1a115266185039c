/*
 * Gson target pairing a slug with its text.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class Content {
    @SerializedName("slug") public String slug;
    @SerializedName("text") public String text;
}
