/*
 * Estimates the whole months elapsed since a timestamp string in yyyyMMdd_HHmmss form by counting
 * 30-day blocks of full days. Unparseable input prints the stack trace and yields 0.
 */
package com.brisavik.sodexocard.Helpers;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static long dateDifference(String savedDate){

        String current_date;
        long monthBetween = 0;

        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date todaysDate = new Date();
        current_date = sd.format(todaysDate);

        try {
            Date date1 = sd.parse(savedDate);
            Date date2 = sd.parse(current_date);

            long diffDays = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
            // For example, 65 days gives 65/30 = 2, since integer division drops the remainder. A
            // future date gives a negative count.
            monthBetween = (diffDays/30);
            Log.d("DateHelper", "months: " + monthBetween);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return monthBetween;
    }
}
