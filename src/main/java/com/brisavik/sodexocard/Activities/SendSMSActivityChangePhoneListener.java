/*
 * Opens the change-phone dialog on click, wiring it to a SendSMSActivityChangePhoneDialogListener
 * that reaches the activity through this listener's activity field.
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

import com.brisavik.sodexocard.Helpers.Dialogs;

class SendSMSActivityChangePhoneListener implements View.OnClickListener {

    final SendSMSActivity activity;

    SendSMSActivityChangePhoneListener(SendSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Dialogs.changePhoneDialog(activity, new SendSMSActivityChangePhoneDialogListener(this));
    }
}
