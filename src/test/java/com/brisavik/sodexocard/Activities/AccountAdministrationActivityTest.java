/*
 * Drives the account screen against a local backend with a signed-in user, opened with a plain
 * intent the way the dashboard starts it. Each test acts on the screen through the shared click
 * helper, which runs queued main-thread work before any assertion. The test then checks three
 * places: the values written to shared preferences, the user record in the server's store, and
 * what the screen itself shows. Store reads run under a lock on the store object, and a shared
 * wait helper polls for each asynchronous answer from the server.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.brisavik.sodexocard.R;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

import static com.brisavik.sodexocard.JobTest.signedIn;
import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen as the dashboard starts it: the settings it stores, the changes the server
 * answers, the cards and the language.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAdministrationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences file the app reads, so each assertion sees what the activity
     * wrote.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
    private BackendServer server;
    private ActivityController<AccountAdministrationActivity> controller;
    private AccountAdministrationActivity activity;
    private Store.User user;

    @Before
    public void open() {
        server = BackendServer.start(context.getString(R.string.base_url));
        signedIn("andrei.popescu@example.com", "Parola123");
        // Holds the live store record, so later assertions see the server's changes without
        // fetching the user again.
        user = server.store().user("andrei.popescu@example.com");

        // The intent carries no extras, the same as a start from the dashboard.
        controller = Robolectric.buildActivity(AccountAdministrationActivity.class, new Intent(context, AccountAdministrationActivity.class)).setup();
        activity = controller.get();
        // Each test starts from a loaded profile: the name is filled in and both of the user's
        // cards have arrived.
        waitFor(() -> activity.name.getText().length() > 0 && activity.cards.size() == 2);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Idling the main looper runs the work the click posted, such as listeners and dialogs, before
     * the caller checks anything.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns the dialog's CharSequence message into text, and a null message becomes
     * "null", which matches no resource string.
     */
    private void waitForPopup(int text) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && context.getString(text).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void theSwitchesAreStoredWhereTheirReadersLook() {
        // The starting values come from the seeded account; the clicks below flip each one of
        // them.
        assertEquals("Andrei Popescu", activity.name.getText().toString());
        assertEquals("0722111222", activity.phone.getText().toString());
        assertTrue(activity.notifications.isChecked());
        assertFalse(activity.fingerprint.isChecked());
        assertTrue(activity.keepLogged.isChecked());

        click(R.id.account_notifications);
        click(R.id.account_fingerprint);
        click(R.id.account_keep_logged);

        // Each default is the opposite of the expected value, so a key the activity never wrote
        // fails the check; for example, a missing "show_notif" reads as true.
        assertFalse(preferences.getBoolean("show_notif", true));
        assertTrue(preferences.getBoolean("pref_fingerprint", false));
        assertFalse(preferences.getBoolean("keep_logged", true));
    }

    @Test
    public void newsletterAndDeletionRequestReachTheServer() {
        assertTrue(activity.newsletter.isChecked());
        click(R.id.account_newsletter);
        // The newsletter choice is also checked as the OneSignal tag "nl", stored as the string
        // "false".
        waitFor(() -> "false".equals(OneSignal.getTags().get("nl")));
        // Reads the user under the store's lock, the same monitor other store users take, so the
        // field is seen consistently.
        synchronized (server.store()) {
            assertFalse(user.nl);
        }

        click(R.id.account_delete);
        waitForPopup(R.string.account_delete_requested);
        synchronized (server.store()) {
            assertTrue(user.delete_requested);
        }
    }

    @Test
    public void emailAndPasswordChangesAreAnswered() {
        // The e-mail field still holds the account's own address, so the request comes back with
        // the same-email error.
        click(R.id.account_change_email);
        waitFor(() -> activity.email.getError() != null);
        assertEquals(context.getString(R.string.account_error_same_email), activity.email.getError().toString());

        // An empty old password is refused at once, without waiting, so no request is sent.
        click(R.id.account_change_password);
        assertEquals(context.getString(R.string.error_empty_password), activity.oldPassword.getError().toString());

        activity.oldPassword.setText("Gresita1");
        activity.newPassword.setText("ParolaNoua1");
        click(R.id.account_change_password);
        // A wrong old password comes back from the server as an error on the old-password field,
        // so the test waits for it.
        waitFor(() -> activity.oldPassword.getError() != null && activity.oldPassword.getError().toString().equals(context.getString(R.string.account_error_wrong_old_password)));

        // The new-password field still holds "ParolaNoua1", so only the old password changes
        // before the retry.
        activity.oldPassword.setText("Parola123");
        click(R.id.account_change_password);
        waitForPopup(R.string.success_password_changed);
        synchronized (server.store()) {
            assertEquals("ParolaNoua1", user.password);
        }
    }

    @Test
    public void aCardIsHiddenAndAddedBack() {
        // Selects the second of the two cards; once it is hidden, only the card ending 0101 is
        // left.
        activity.cardsSpinner.setSelection(1);
        click(R.id.account_hide_card);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue)).performClick();
        waitFor(() -> activity.cards.size() == 1);
        assertEquals("731512000101", activity.cards.get(0).proxy);
        // Pressing continue also closes the confirmation dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.proxy.setText("731512000102");
        click(R.id.account_add_card);
        waitFor(() -> activity.cards.size() == 2);
        // The spinner's adapter shows the re-added card as well as the list does.
        assertEquals(2, activity.cardsSpinner.getCount());
    }

    @Test
    public void aNewPhoneGoesToTheSmsCheck() {
        // An empty phone number is refused at once with an error on that field.
        activity.phone.setText("");
        click(R.id.account_change_phone);
        assertEquals(context.getString(R.string.error_empty_phone), activity.phone.getError().toString());

        activity.phone.setText("0722000333");
        click(R.id.account_change_phone);
        // A valid number does not change the phone directly; it starts the SMS step, flagged as
        // coming from settings and carrying the new number.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendSMSActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("validate_phone_from_settings", false));
        assertEquals("0722000333", started.getStringExtra("prefs_phone"));
    }

    @Test
    public void theLanguageSwitchRebuildsTheScreenInIt() {
        assertEquals("Schimbă adresa de e-mail", ((Button) activity.findViewById(R.id.account_change_email)).getText().toString());
        // The flag is static, so it is reset here; the check below then shows that this click set
        // it.
        AccountAdministrationActivity.langChanged = false;
        click(R.id.language_en);

        assertTrue(AccountAdministrationActivity.langChanged);
        assertEquals("en", preferences.getString("pref_language", "ro"));
        // The rebuilt screen is a new instance, so the reference is read again from the controller
        // before the English label is checked.
        activity = controller.get();
        assertEquals("Change e-mail address", ((Button) activity.findViewById(R.id.account_change_email)).getText().toString());
    }
}
