/*
 * Moves focus to a given next field when a change starts at index 3 of the watched field, so entry
 * jumps ahead once a fourth character is typed.
 */
package com.brisavik.sodexocard.Activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class RegisterProxyActivityNextFieldWatcher implements TextWatcher {

    final RegisterProxyActivity activity;
    final EditText nextField;

    RegisterProxyActivityNextFieldWatcher(RegisterProxyActivity activity, EditText nextField) {
        this.activity = activity;
        this.nextField = nextField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start is where the change begins: typing "1234" one key at a time gives start 3 on the
        // "4" and moves focus. Pasting four characters into an empty field starts at 0 and does
        // not.
        if(start == 3)
            nextField.requestFocus();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
