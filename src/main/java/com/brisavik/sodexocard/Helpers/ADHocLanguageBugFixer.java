/*
 * Reapplies the saved app language to a context by reading pref_language from the
 * shared_preferences file, with "ro" as the fallback, and passing it to LocaleHelper.setLocale.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisavik.sodexocard.LocaleHelper;

public class ADHocLanguageBugFixer {

    public static void fixLanguageBug(Context base){

        SharedPreferences sharedPreferences = base.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("pref_language", "ro");

        LocaleHelper.setLocale(base, language);

    }
    
}
