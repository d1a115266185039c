package com.brisavik.sodexocard.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brisavik.sodexocard.R;

/**
 * The end of registration: the account waits for its activation e-mail; the button opens login.
 */
public class RegisterConfirmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_confirm);
        // The screen's only action; what it opens is left to
        // RegisterConfirmActivityTutorialListener, which is given this activity.
        findViewById(R.id.register_confirm_login).setOnClickListener(new RegisterConfirmActivityTutorialListener(this));
    }
}
