/*
 * Checks the number typed into the change-phone dialog. An empty or unchanged value just closes
 * the dialog, and a value not ten characters long shows an error and keeps it open. Any other
 * value replaces the activity's phone, updates the displayed number and sets changedPhone.
 */
package com.brisavik.sodexocard.Activities;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.brisavik.sodexocard.Helpers.Dialogs;
import com.brisavik.sodexocard.R;

class SendSMSActivityChangePhoneDialogListener implements Dialogs.DialogsListener {
    final SendSMSActivityChangePhoneListener listener;

    SendSMSActivityChangePhoneDialogListener(SendSMSActivityChangePhoneListener listener) {
        this.listener = listener;
    }

    /**
     * Button clicks are ignored; only the send request path acts.
     */
    @Override
    public void onButtonClick(Dialog dialog, Dialogs.DialogType type) {
    }

    @Override
    public void onSendRequest(Dialog dialog, EditText inputText, ViewSwitcher viewSwitcher) {
        String newPhoneNumber = inputText.getText().toString();

        if(newPhoneNumber.isEmpty() || newPhoneNumber.equals(listener.activity.phone)) {
            dialog.dismiss();
        } else {
            // Only the length is checked, not the characters: a 9-character entry gets the error
            // and the dialog stays open.
            if(newPhoneNumber.length() != 10) {
                inputText.setError(listener.activity.getString(R.string.error_invalid_phone));
            } else {
                listener.activity.phone = newPhoneNumber;
                listener.activity.savedPhone.setText(listener.activity.phone);
                // Marks on the activity that the phone number was replaced.
                listener.activity.changedPhone = true;
                dialog.dismiss();
            }
        }
    }
}
