/*
 * Reads and writes the app's language code in the private preference file and applies it to a
 * context's resources. getLanguage falls back to "ro" when nothing is stored. setLocale saves the
 * choice first and then changes the default Locale and the resources' configuration.
 */
package com.brisavik.sodexocard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language, kept under "pref_language" in "shared_preferences" like its other readers.
 */
public class LocaleHelper {

    private static final String PREFS = "shared_preferences";
    private static final String SELECTED_LANGUAGE = "pref_language";

    public static String getLanguage(Context context) {
        // "ro" is returned until setLocale has stored a choice.
        return getPersistedData(context, "ro");
    }

    public static String getPersistedData(Context context, String defaultLanguage) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    /**
     * Stores the language and applies it to the context's resources.
     */
    public static Context setLocale(Context context, String language) {
        // commit writes synchronously, so any reader sees the new language as soon as this
        // returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(SELECTED_LANGUAGE, language).commit();
        Locale locale = new Locale(language);
        // The JVM default locale changes too, which affects formatting everywhere in the process.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is edited and then applied, rather than changing the configuration object that
        // the resources hold.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only texts read from these resources from now on are in the new language; views already
        // filled keep their text until refreshed.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
