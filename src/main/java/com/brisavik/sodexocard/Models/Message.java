/*
 * Message from Gson with id, title, text, read flag and timestamp, all as strings; its natural
 * order sorts the newest first.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message implements Comparable {
    //region Members
    @SerializedName("id") public String id;
    @SerializedName("title") public String title;
    @SerializedName("message") public String message;
    @SerializedName("read") public String read;
    @SerializedName("timestamp") public String timestamp;
    //endregion

    //region Constructor
    public Message(String id, String title, String message, String read, String timestamp) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.read = read;
        this.timestamp = timestamp;
    }
    //endregion

    @Override
    public int compareTo(Object o) {
        // The cast assumes the other object is a Message; comparing with any other type throws
        // ClassCastException.
        String compareDateString = ((Message) o).timestamp;
        String currentDateString = this.timestamp;
        // Timestamps must match year-month-day hour:minute:second. A new formatter is made on each
        // call.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            Date currentDate = myFormat.parse(currentDateString);
            Date compareDate = myFormat.parse(compareDateString);
            // Multiplying by -1 reverses date order, so a later message compares as smaller and
            // sorts ahead of an earlier one.
            return currentDate.compareTo(compareDate) * -1;
        }
        catch (ParseException e)
        {
            // If either timestamp fails to parse, the pair counts as equal and only the stack
            // trace is printed.
            e.printStackTrace();
        }

        return 0;
    }
}
