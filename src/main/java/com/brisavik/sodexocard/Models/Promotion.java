/*
 * Gson target for a promotion in a list: ids, campaign link, name, description, category ids,
 * images, points, counter, discount, publishing, start and end dates, link, flags, status and
 * timestamp.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class Promotion {
    @SerializedName("id") public String id;
    @SerializedName("campaign_id") public String campaign_id;
    @SerializedName("name") public String name;
    @SerializedName("description") public String description;
    /**
     * Category ids arrive as one string, not as a list.
     */
    @SerializedName("category_ids") public String category_ids;
    @SerializedName("logo") public String logo;
    @SerializedName("promotion_image") public String promotion_image;
    @SerializedName("points") public String points;
    @SerializedName("counter") public String counter;
    @SerializedName("discount") public String discount;
    @SerializedName("similar") public String similar;
    @SerializedName("publishing_date") public String publishing_date;
    @SerializedName("start_date") public String start_date;
    @SerializedName("end_date") public String end_date;
    @SerializedName("link") public String link;
    /**
     * informative and featured are strings, so these flags must be compared as text.
     */
    @SerializedName("informative") public String informative;
    @SerializedName("featured") public String featured;
    @SerializedName("status") public String status;
    @SerializedName("timestamp") public String timestamp;
}
