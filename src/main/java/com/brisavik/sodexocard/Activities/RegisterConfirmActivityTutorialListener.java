/*
 * Opens TutorialActivity with an "action" extra of "login" and finishes the registration
 * confirmation screen, so back navigation does not return to it.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Intent;
import android.view.View;

class RegisterConfirmActivityTutorialListener implements View.OnClickListener {
    final RegisterConfirmActivity activity;

    RegisterConfirmActivityTutorialListener(RegisterConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, TutorialActivity.class);
        intent.putExtra("action", "login");
        activity.startActivity(intent);
        activity.finish();
    }
}
