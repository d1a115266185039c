/*
 * Runs the logged-out language screen. It opens with Romanian checked and Romanian strings.
 * Choosing English saves "en" under pref_language, raises
 * AccountAdministrationActivity.langChanged, finishes the screen and starts a restart intent.
 * Building that intent shows the English button checked and English strings.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.brisavik.sodexocard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-out language choice, as the drawer's settings entry starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SimplifiedSettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void choosingEnglishRestartsTheScreenInEnglish() {
        SimplifiedSettingsActivity activity = Robolectric.buildActivity(SimplifiedSettingsActivity.class, new Intent(context, SimplifiedSettingsActivity.class)).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.language_ro)).isChecked());
        assertEquals("Setări", activity.getString(R.string.menu_settings));
        // The static flag is cleared first, so the later assertion proves this click set it rather
        // than some earlier state.
        AccountAdministrationActivity.langChanged = false;

        activity.findViewById(R.id.language_en).performClick();

        assertTrue(AccountAdministrationActivity.langChanged);
        assertEquals("en", context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).getString("pref_language", "ro"));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart intent is built into a fresh activity, because the finished one still holds
        // the old configuration.
        SimplifiedSettingsActivity restarted = Robolectric.buildActivity(SimplifiedSettingsActivity.class, restart).setup().get();
        assertTrue(((RadioButton) restarted.findViewById(R.id.language_en)).isChecked());
        assertEquals("Settings", restarted.getString(R.string.menu_settings));
    }
}
