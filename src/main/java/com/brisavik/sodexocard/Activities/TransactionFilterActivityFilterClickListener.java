/*
 * Builds the transaction filter from the screen and publishes it. The checked period button sets
 * the begin date: 30, 60 or 90 days before today, or else the custom dates the user entered. The
 * end date defaults to today. A FilterTransactionListEvent with both dates, the selected card's
 * proxy number and spinner position is posted on the default EventBus before the screen closes.
 */
package com.brisavik.sodexocard.Activities;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.RadioButton;

import com.brisavik.sodexocard.EventBus.FilterTransactionListEvent;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

class TransactionFilterActivityFilterClickListener implements View.OnClickListener {
    final TransactionFilterActivity activity;

    TransactionFilterActivityFilterClickListener(TransactionFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The checked radio button is looked up by id, so that its label can be compared below.
        int selectedId = activity.period.getCheckedRadioButtonId();
        RadioButton radioButtonPeriod = (RadioButton) activity.findViewById(selectedId);

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);

        String beginDate;
        // Dates use yyyy-MM-dd; today is the end date unless a custom end date replaces it below.
        String endDate = DateFormat.format("yyyy-MM-dd", date).toString();

        // The period is matched by the button's label text against the localized filter strings,
        // not by view id, so those labels must equal the string resources.
        String checkedButton = radioButtonPeriod.getText().toString();

        String label30 = activity.getResources().getString(R.string.filter_30);
        String label60 = activity.getResources().getString(R.string.filter_60);
        String label90 = activity.getResources().getString(R.string.filter_90);

        if(checkedButton.equals(label30)) {
            // Calendar.add also rolls back the month and year, so 30 days before the 10th of a
            // month lands in the previous month.
            calendar.add(Calendar.DATE, -30);
            beginDate = DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
        } else if(checkedButton.equals(label60)) {
            calendar.add(Calendar.DATE, -60);
            beginDate = DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
        } else if(checkedButton.equals(label90)) {
            calendar.add(Calendar.DATE, -90);
            beginDate = DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
        } else {
            // Custom period: the begin field's text is used as typed, and an empty field falls
            // back to 30 days back, as with the first option.
            if(!activity.begin_date.getText().toString().equals(""))
                beginDate = activity.begin_date.getText().toString();
            else {
                calendar.add(Calendar.DATE, -30);
                beginDate = DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
            }

            // A custom end date is used as typed; nothing here checks that it comes after the
            // begin date.
            if(!activity.end_date.getText().toString().equals(""))
                endDate = activity.end_date.getText().toString();
        }

        // The spinner position indexes user_proxies, so both must list the cards in the same
        // order.
        EventBus.getDefault().post(
                new FilterTransactionListEvent(
                        beginDate,
                        endDate,
                        activity.user_proxies.get(activity.cards_spinner.getSelectedItemPosition()).proxy_number,
                        activity.cards_spinner.getSelectedItemPosition()));
        activity.finish();
    }
}
