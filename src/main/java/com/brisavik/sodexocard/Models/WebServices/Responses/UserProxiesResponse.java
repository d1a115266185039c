/*
 * Response that adds a list of Proxy entries, read from the JSON key proxies.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

import com.google.gson.annotations.SerializedName;
import com.brisavik.sodexocard.Models.Proxy;

import java.util.ArrayList;

public class UserProxiesResponse extends BaseResponse {

    @SerializedName("proxies")
    public ArrayList<Proxy> proxies;

}
