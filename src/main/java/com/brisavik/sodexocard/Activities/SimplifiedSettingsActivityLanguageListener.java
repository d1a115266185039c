/*
 * Switches the app language when a language radio button is checked. It sets the locale, saves the
 * choice under "pref_language" and flags AccountAdministrationActivity.langChanged. It then
 * restarts this activity with its own intent so the new locale is applied. The language is chosen
 * from the checked button's visible text.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brisavik.sodexocard.LocaleHelper;

class SimplifiedSettingsActivityLanguageListener implements RadioGroup.OnCheckedChangeListener {

    final SimplifiedSettingsActivity activity;
    final SharedPreferences sharedPreferences;

    SimplifiedSettingsActivityLanguageListener(SimplifiedSettingsActivity activity, SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = (RadioButton) activity.findViewById(checkedId);
        String selectedtext = radioButton.getText().toString();

        // Only the exact text "Romana" selects Romanian; any other label, including a translated
        // one, selects English.
        if (selectedtext.equals("Romana")) {
            AccountAdministrationActivity.langChanged = true;
            LocaleHelper.setLocale(activity, "ro");

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString("pref_language", "ro");
            // commit writes synchronously, so the saved language is stored before the activity is
            // recreated.
            prefsEditor.commit();

            Intent intent = activity.getIntent();
            // Finishing and then starting the same intent recreates the screen; both branches do
            // this after saving.
            activity.finish();
            activity.startActivity(intent);
        } else {
            AccountAdministrationActivity.langChanged = true;
            LocaleHelper.setLocale(activity, "en");

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString("pref_language", "en");
            prefsEditor.commit();

            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }
}
