/*
 * Handles the resend button on the SMS code screen: it hides the PIN error, shows the resend
 * notice, disables the button, starts the resend timer, sends a new SMS and puts focus back on the
 * PIN field.
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

class InsertSMSActivityResendListener implements View.OnClickListener {
    final InsertSMSActivity activity;

    InsertSMSActivityResendListener(InsertSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE keeps the error's space in the layout, unlike the GONE used when the PIN is
        // edited.
        activity.pinError.setVisibility(View.INVISIBLE);

        activity.resendSMSDesc.setVisibility(View.VISIBLE);
        activity.resendSms.setClickable(false);
        activity.resendSms.setEnabled(false);
        activity.resendSmsTimer();
        activity.sendSMS();
        activity.requestFocus(activity.pinEntryEditText);
    }
}
