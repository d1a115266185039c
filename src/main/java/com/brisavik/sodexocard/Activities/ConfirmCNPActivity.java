/*
 * Compares what the user types with the cnp value received in the intent. On an exact match it
 * opens TutorialActivity with action "change" and that value, then closes itself; otherwise the
 * field shows an error.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.brisavik.sodexocard.R;

/**
 * An inactive account without card proves it is the person's own by typing its CNP, then changes
 * its e-mail in LoginPart2Fragment (TutorialActivity, action "change").
 */
public class ConfirmCNPActivity extends AppCompatActivity {

    EditText cnpEdit;
    String cnp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_cnp);

        // DrawerActivity passes this value from the CHANGE_EMAIL event's id.
        cnp = getIntent().getStringExtra("cnp");
        cnpEdit = findViewById(R.id.confirm_cnp);
        findViewById(R.id.confirm_cnp_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so the typed text must equal the expected value character for
                // character.
                String typed = cnpEdit.getText().toString();
                if (typed.isEmpty()) {
                    cnpEdit.setError(getString(R.string.error_empty_cnp));
                } else if (!typed.equals(cnp)) {
                    cnpEdit.setError(getString(R.string.register_error_wrong_cnp));
                } else {
                    Intent intent = new Intent(ConfirmCNPActivity.this, TutorialActivity.class);
                    intent.putExtra("action", "change");
                    intent.putExtra("cnp", cnp);
                    startActivity(intent);
                    // finish removes this screen from the task, so back from the next screen does
                    // not return here.
                    finish();
                }
            }
        });
    }
}
