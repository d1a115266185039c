/*
 * Details of one promotion, filled by Gson through the promotionInfo key of PromotionInfo. Fields
 * map by their own names, and counties is the only list.
 */
package com.brisavik.sodexocard.Models;

import java.util.ArrayList;

public class PromotionDetails {

    public String id;
    public String name;
    public String description;
    public String end_date;
    public String localities;
    public ArrayList<String> counties;
    public String points;
    public String discount;
    public String informative;
    public String file;
    public String cid;
    public String cname;
    public String merchant_logo;
    public String merchant_name;

    public String similar;
}
