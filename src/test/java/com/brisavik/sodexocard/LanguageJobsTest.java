/*
 * Switches the app's display language through the navigation drawer and checks it by the text on a
 * button of the rebuilt screen. Both tests share the activity field. openFromDrawer clicks a
 * drawer row, clicks a language option in the activity that row starts, lets pending work finish,
 * and then leaves and returns so the host is rebuilt. The second test also re-creates the
 * application object under Romanian device qualifiers, so the English text it then sees must come
 * from the saved choice and not from the device.
 */
package com.brisavik.sodexocard;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.AccountAdministrationActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's language, Romanian or English: chosen on the account screen or, logged out, on the
 * settings screen; the shown screen is rebuilt in it and the choice outlives the app's process.
 */
public class LanguageJobsTest extends JobTest {

    private TutorialActivity activity;

    /**
     * The row is expected to start a screen that holds the language options; only after
     * leaveAndReturn does the host show the rebuilt fragment the assertions read.
     */
    private void openFromDrawer(int position, int language) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
        startNext(activity).findViewById(language).performClick();
        settle();
        leaveAndReturn(activity);
    }

    /**
     * Reads from the fragment shown now and not from a view kept earlier, so after a rebuild it
     * sees the new view.
     */
    private String text(int id) {
        return ((TextView) shown(activity).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void fromTheAccountScreenTheDashboardIsRebuiltInEnglish() {
        signedIn("andrei.popescu@example.com", "Parola123");
        activity = launch();
        final View before = waitForScreen(activity, DashboardFragment.class).getView();
        // The button's label fills in after the screen appears, so the test waits for non-empty
        // text before comparing it.
        waitFor(() -> ((TextView) before.findViewById(R.id.btn_status)).getText().length() > 0);
        assertEquals("Blochează cardul", text(R.id.btn_status));

        openFromDrawer(0, R.id.language_en);

        // The account screen's flag is expected to be cleared again once the change has been
        // handled.
        assertFalse(AccountAdministrationActivity.langChanged);
        final View after = waitForScreen(activity, DashboardFragment.class).getView();
        // after != before makes the test wait for a new dashboard view, so it never reads the
        // label on the old one.
        waitFor(() -> after != before && ((TextView) after.findViewById(R.id.btn_status)).getText().length() > 0);
        assertEquals("Lock card", text(R.id.btn_status));
    }

    @Test
    public void loggedOutTheChoiceSurvivesARestartAndSwitchesBack() {
        activity = launch();
        waitForScreen(activity, TutorialFragment.class);
        assertEquals("Intră în cont", text(R.id.enter_account_button));
        // The settings row is taken as the drawer's last row, so the index follows the length of
        // the logged-out drawer.
        int settings = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount() - 1;

        openFromDrawer(settings, R.id.language_en);
        assertEquals("Log in", text(R.id.enter_account_button));

        // A new process on a phone set to Romanian.
        RuntimeEnvironment.setQualifiers("ro");
        ((BrisavikApplication) context).onCreate();
        activity = launch();
        waitForScreen(activity, TutorialFragment.class);
        assertEquals("Log in", text(R.id.enter_account_button));

        openFromDrawer(settings, R.id.language_ro);
        assertEquals("Intră în cont", text(R.id.enter_account_button));
    }
}
