/*
 * Shows a date picker for the filter's begin date. It opens on today and allows no later day, and
 * the activity receives the chosen date as the picker's callback. The dialog is shown under the
 * fragment tag "BeginDate".
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

class TransactionFilterActivityBeginDateListener implements View.OnClickListener {
    final TransactionFilterActivity activity;

    TransactionFilterActivityBeginDateListener(TransactionFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(activity, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setMaxDate(now);
        dpd.show(activity.getFragmentManager(), "BeginDate");
    }
}
