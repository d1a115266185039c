/*
 * Reacts to the period radio group. It saves the chosen filter as an index under
 * Constants.ACTIVE_FILTER and shows the custom date controls only for the custom option. The
 * indices are 0 for period_30, 1 for period_60 and 3 for period_diffrent. Every other checked id
 * saves 2.
 */
package com.brisavik.sodexocard.Activities;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.R;

class TransactionFilterActivityPeriodListener implements RadioGroup.OnCheckedChangeListener {

    final TransactionFilterActivity activity;
    final SharedPreferences sharedPreferences;

    TransactionFilterActivityPeriodListener(TransactionFilterActivity activity, SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LinearLayout dateFrame = (LinearLayout)activity.findViewById(R.id.date_frame);
        LinearLayout dateButtons = (LinearLayout)activity.findViewById(R.id.date_buttons);

        // The custom option reveals both the date buttons and the date frame; the other options
        // hide them with GONE, so they take no layout space.
        if (checkedId == R.id.period_diffrent) {
            sharedPreferences.edit().putInt(Constants.ACTIVE_FILTER, 3).apply();
            dateButtons.setVisibility(View.VISIBLE);
            dateFrame.setVisibility(View.VISIBLE);
        }
        else {
            dateButtons.setVisibility(View.GONE);
            dateFrame.setVisibility(View.GONE);

            switch (checkedId){
                case R.id.period_30:
                    // apply updates the stored value in memory at once and writes it to disk in
                    // the background.
                    sharedPreferences.edit().putInt(Constants.ACTIVE_FILTER, 0).apply();
                    break;
                case R.id.period_60:
                    sharedPreferences.edit().putInt(Constants.ACTIVE_FILTER, 1).apply();
                    break;
                // Any id other than the named ones saves 2, including -1 when the group's check is
                // cleared.
                default:
                    sharedPreferences.edit().putInt(Constants.ACTIVE_FILTER, 2).apply();
                    break;
            }
        }
    }
}
