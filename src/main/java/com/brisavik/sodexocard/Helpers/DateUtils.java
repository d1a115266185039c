package com.brisavik.sodexocard.Helpers;

import java.util.Calendar;

public class DateUtils {

    /* Converts day, month and year parameters to time in miliseconds*/
    public static long millisFromDayMonthYear(int day, int month,int year){

            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            return calendar.getTimeInMillis();
    }
}
