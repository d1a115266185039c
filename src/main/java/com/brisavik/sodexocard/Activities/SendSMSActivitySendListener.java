/*
 * Sends the SMS by calling the activity's sendSMS each time the button is clicked.
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

class SendSMSActivitySendListener implements View.OnClickListener {
    final SendSMSActivity activity;

    SendSMSActivitySendListener(SendSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendSMS();
    }
}
