/*
 * Gson target for the customer fields nested in CardInfo. JSON keys match the field names, and
 * date of birth is kept as a string.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class CustomerInfo {
    @SerializedName("FirstName")    public String  FirstName;
    @SerializedName("LastName")   public String   LastName;
    @SerializedName("DOB")    public String   DOB;
    @SerializedName("Gender")        public String Gender;
    @SerializedName("EmailAddress")  public String EmailAddress;
    @SerializedName("MobileNumber")   public String  MobileNumber;
}
