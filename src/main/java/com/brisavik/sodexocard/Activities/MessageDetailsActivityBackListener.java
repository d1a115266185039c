/*
 * Closes the message details screen when its back control is clicked, by finishing the activity.
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

class MessageDetailsActivityBackListener implements View.OnClickListener {
    final MessageDetailsActivity activity;

    MessageDetailsActivityBackListener(MessageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
