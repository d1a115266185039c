/*
 * Clears the PIN error as soon as the PIN field is edited, and starts the SMS code confirmation on
 * the activity once the field holds exactly four characters.
 */
package com.brisavik.sodexocard.Activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InsertSMSActivityPinWatcher implements TextWatcher {
    final InsertSMSActivity activity;

    InsertSMSActivityPinWatcher(InsertSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.pinError.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length is read from pinEntryEditText, not from s, and checked for equality, so a
        // fifth character does not trigger a second confirmation.
        if(activity.pinEntryEditText.getText().toString().length() == 4) {
            activity.confirmCodeSms();
        }
    }
}
