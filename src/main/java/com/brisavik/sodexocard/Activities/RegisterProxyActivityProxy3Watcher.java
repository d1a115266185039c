package com.brisavik.sodexocard.Activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Same focus rule as the second field: an edit at index 3 jumps to nextField.
 */
class RegisterProxyActivityProxy3Watcher implements TextWatcher {

    final RegisterProxyActivity activity;
    final EditText nextField;

    RegisterProxyActivityProxy3Watcher(RegisterProxyActivity activity, EditText nextField) {
        this.activity = activity;
        this.nextField = nextField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checks the edit position only; text length does not matter.
        if(start == 3)
            nextField.requestFocus();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
