/*
 * Shows the saved language as the checked radio button and hands later changes, with the shared
 * preferences, to a separate listener class.
 */
package com.brisavik.sodexocard.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.brisavik.sodexocard.Helpers.ADHocLanguageBugFixer;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.R;

/**
 * The settings of a logged-out user: the app's language.
 */
public class SimplifiedSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so it comes before the layout is inflated.
        ADHocLanguageBugFixer.fixLanguageBug(this);
        setContentView(R.layout.activity_simplified_settings);

        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
        // Any language other than "en" checks the Romanian button.
        RadioGroup language = (RadioGroup) findViewById(R.id.language);
        // Checked before the listener is set, so showing the saved choice restarts nothing.
        language.check(LocaleHelper.getLanguage(this).equals("en") ? R.id.language_en : R.id.language_ro);
        language.setOnCheckedChangeListener(new SimplifiedSettingsActivityLanguageListener(this, sharedPreferences));
    }
}
