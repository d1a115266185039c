/*
 * Drives the account screen of the running app against a test server. Each test signs in, waits
 * for the dashboard and opens the account screen; a helper waits until the name and both cards
 * have loaded. The checks cover e-mail and password changes, the phone change through the SMS
 * code, the newsletter switch, notifications and keep-logged-in. Server state is read under a lock
 * on its store, because the server answers on other threads. Results are confirmed in the store,
 * in preferences, in push tags and in the notifications shown.
 */
package com.brisavik.sodexocard;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;
import com.brisavik.sodexocard.Gcm.MyGcmListenerService;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Constants;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen, opened from the drawer or the dashboard: e-mail, password and phone
 * changes, the newsletter, and the switches the rest of the app obeys (the fingerprint's is in
 * LoginJobsTest).
 */
public class AccountJobsTest extends JobTest {

    /**
     * The app's own preference file, where it keeps the identificator and the login e-mail.
     */
    private final SharedPreferences preferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    /**
     * Used to count, and to clear, the notifications that a push produces.
     */
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private TutorialActivity activity;

    /**
     * The account screen from the drawer's first entry, once the server has filled it.
     */
    private View account() {
        // Position 0 of the drawer list opens the account screen as a new activity.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
        return filled(startNext(activity));
    }

    private View filled(Activity account) {
        final View screen = account.findViewById(android.R.id.content);
        // The screen counts as ready once the name is filled and the card spinner holds both cards
        // of the signed-in user.
        waitFor(() -> text(screen, R.id.account_name).length() > 0 && ((Spinner) screen.findViewById(R.id.account_cards)).getCount() == 2);
        return screen;
    }

    private void dashboard() {
        // A stored session makes the launch go straight to the dashboard.
        signedIn("andrei.popescu@example.com", "Parola123");
        activity = launch();
        waitForScreen(activity, DashboardFragment.class);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void waitForError(final View screen, final int field, final int error) {
        // Waits because the error is set only when the server's reply arrives.
        waitFor(() -> ((EditText) screen.findViewById(field)).getError() != null
                && context.getString(error).equals(((EditText) screen.findViewById(field)).getError().toString()));
    }

    private int push() {
        // A push message like the ones the server sends, delivered straight to the listener
        // service.
        Intent gcm = new Intent().putExtra("from", "1234").putExtra("message", "Campanie noua").putExtra("id", "2");
        Robolectric.buildService(MyGcmListenerService.class, gcm).create().startCommand(0, 1);
        // The result is the number of notifications showing after delivery, so it is 0 when pushes
        // are off.
        return shadowOf(notifications).size();
    }

    @Test
    public void emailAndPasswordChangedFromTheDrawer() {
        dashboard();
        View screen = account();
        // The full name shown on the screen comes from the server's user data.
        assertEquals("Andrei Popescu", text(screen, R.id.account_name));
        assertEquals("731512000101", ((Card) ((Spinner) screen.findViewById(R.id.account_cards)).getItemAtPosition(0)).proxy);

        // This address already belongs to another account, so the field shows the exists error and
        // no change is made.
        type(screen, R.id.account_email, "maria.ionescu@example.com");
        tap(screen, R.id.account_change_email);
        waitForError(screen, R.id.account_email, R.string.account_error_email_exists);
        type(screen, R.id.account_email, "andrei.p@example.com");
        tap(screen, R.id.account_change_email);
        waitForPopUp(context.getString(R.string.account_email_changed));

        type(screen, R.id.account_old_password, "Parola123");
        tap(screen, R.id.account_change_password);
        // With only the old password typed, the empty new password is caught before any request,
        // so no waiting is needed.
        assertEquals(context.getString(R.string.error_empty_password), ((EditText) screen.findViewById(R.id.account_new_password)).getError().toString());
        type(screen, R.id.account_new_password, "ParolaNoua1");
        tap(screen, R.id.account_change_password);
        waitForPopUp(context.getString(R.string.success_password_changed));
        // The lock on the store keeps these reads from overlapping the server's writes.
        synchronized (server.store()) {
            Store.User andrei = server.store().userById("1");
            assertEquals("andrei.p@example.com", andrei.email);
            assertEquals("ParolaNoua1", andrei.password);
        }
        // The stored login e-mail follows the change.
        assertEquals("andrei.p@example.com", preferences.getString(Constants.LOGIN_EMAIL, ""));
    }

    @Test
    public void phoneChangedFromTheDashboardsPinDialogThroughTheSmsCheck() {
        dashboard();
        // The PIN intro dialog appears on its own once the dashboard has loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_phone) != null);
        Dialog pinIntro = ShadowDialog.getLatestDialog();
        tap(pinIntro.findViewById(android.R.id.content), R.id.btn_change_phone);
        // The button closes the dialog before it opens the account screen.
        assertFalse(pinIntro.isShowing());
        Activity account = startNext(activity);
        View screen = filled(account);
        assertEquals("0722111222", text(screen, R.id.account_phone));

        type(screen, R.id.account_phone, "0722000333");
        tap(screen, R.id.account_change_phone);
        // The change does not apply directly; it opens the SMS screen with the new number filled
        // in.
        final Activity send = startNext(account);
        assertEquals("0722000333", text(send.findViewById(android.R.id.content), R.id.sms_phone));
        tap(send.findViewById(android.R.id.content), R.id.sms_send);
        waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
        final Activity insert = startNext(send);
        String code;
        synchronized (server.store()) {
            // The most recent SMS in the store is the one just sent, and its code finishes the
            // check.
            code = server.store().sms.get(server.store().sms.size() - 1).code;
        }
        type(insert.findViewById(android.R.id.content), R.id.sms_pin, code);
        // Entering the code is enough; the screen finishes by itself once the code is accepted.
        waitFor(insert::isFinishing);
        synchronized (server.store()) {
            assertEquals("0722000333", server.store().userById("1").phone);
            assertTrue(server.store().userById("1").phone_verified);
        }

        // Coming back to the account screen reloads it, so it shows the number now verified.
        leaveAndReturn(account);
        assertEquals("0722000333", text(screen, R.id.account_phone));
    }

    @Test
    public void newsletterOffAndOnReachesTheServerAndThePushTag() {
        dashboard();
        final View screen = account();

        tap(screen, R.id.account_newsletter);
        // Switching the newsletter off sets the push tag nl to "false" as well as the server flag.
        waitFor(() -> "false".equals(OneSignal.getTags().get("nl")));
        synchronized (server.store()) {
            assertFalse(server.store().userById("1").nl);
        }
        tap(screen, R.id.account_newsletter);
        waitFor(() -> "true".equals(OneSignal.getTags().get("nl")));
        synchronized (server.store()) {
            assertTrue(server.store().userById("1").nl);
            // With the sessions cleared, the next switch is refused as signed out.
            server.store().sessions.clear();
        }

        tap(screen, R.id.account_newsletter);
        // That refusal clears the stored identificator and closes the account screen, and the push
        // tag keeps its last good value.
        waitFor(() -> preferences.getString(Constants.IDENTIFICATOR, null) == null);
        assertTrue(((Activity) screen.getContext()).isFinishing());
        assertEquals("true", OneSignal.getTags().get("nl"));
    }

    @Test
    public void notificationsTurnedOffShowNoMorePushes() {
        dashboard();
        // With notifications on, one push shows one notification.
        assertEquals(1, push());
        // Cleared so that the count after the switch starts from 0.
        notifications.cancelAll();

        View screen = account();
        tap(screen, R.id.account_notifications);
        ((Activity) screen.getContext()).finish();
        // Returning to the dashboard lets the changed setting take effect before the next push.
        leaveAndReturn(activity);

        assertEquals(0, push());
    }

    @Test
    public void withoutKeepLoggedInTheNextStartAsksForTheLogin() {
        dashboard();
        View screen = account();
        ((BrisavikApplication) context).onCreate();
        assertNotNull(preferences.getString(Constants.IDENTIFICATOR, null));

        // Switching keep-logged-in off makes the next start drop the session.
        tap(screen, R.id.account_keep_logged);
        ((BrisavikApplication) context).onCreate();

        assertNull(preferences.getString(Constants.IDENTIFICATOR, null));
        activity = launch();
        // With no session, the launch shows the tutorial and login instead of the dashboard.
        waitForScreen(activity, TutorialFragment.class);
    }
}
