/*
 * Shows a date picker for the filter's end date, opened on today and limited to days between the
 * activity's longBeginTime and today. The activity receives the chosen date as the picker's
 * callback, and the dialog uses the tag "EndDate".
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

class TransactionFilterActivityEndDateListener implements View.OnClickListener {
    final TransactionFilterActivity activity;

    TransactionFilterActivityEndDateListener(TransactionFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dped = DatePickerDialog.newInstance(activity, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        Calendar begin = Calendar.getInstance();
        // longBeginTime is read as epoch milliseconds; if it is still 0, the minimum falls at the
        // epoch start and sets no practical lower bound.
        begin.setTimeInMillis(activity.longBeginTime);
        dped.setMinDate(begin);
        dped.setMaxDate(now);
        dped.show(activity.getFragmentManager(), "EndDate");
    }
}
