/*
 * Holds a virtual card filled by Gson and implements Parcelable so Android can write it into a
 * Parcel and rebuild it, for example when passing it in an Intent.
 */
package com.brisavik.sodexocard.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VirtualCard implements Parcelable {

    @SerializedName("card_name")
    public String name;

    @SerializedName("card_number")
    public String number;

    @SerializedName("card_image")
    public String cardImage;

    @SerializedName("timestamp")
    public String creationDate;

    @SerializedName("id")
    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("other_info")
    public String otherInfo;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with cardImage last in both.
     * Reordering either side alone shifts every value into the wrong field.
     */
    protected VirtualCard(Parcel in) {
        name = in.readString();
        number = in.readString();
        creationDate = in.readString();
        id = in.readString();
        userId = in.readString();
        otherInfo = in.readString();
        cardImage = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<VirtualCard> CREATOR = new Creator<VirtualCard>() {
        @Override
        public VirtualCard createFromParcel(Parcel in) {
            return new VirtualCard(in);
        }

        @Override
        public VirtualCard[] newArray(int size) {
            return new VirtualCard[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(creationDate);
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(otherInfo);
        dest.writeString(cardImage);
    }
}
