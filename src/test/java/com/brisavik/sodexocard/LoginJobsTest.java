/*
 * Runs the login flows end to end against the in-test server, from the intro screen to the
 * dashboard, a refusal or a follow-up screen. The static loginScreen and logIn helpers take the
 * JobTest instance as a parameter, so other test classes reuse them. Checks read the app's side
 * (shared preferences, the drawer's first item, the shown fragment and started intents) and the
 * server's side through server.store(). The store is locked with synchronized each time a test
 * reads or changes it. Location permissions are granted before each test, and a test may override
 * that.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.AccountAdministrationActivity;
import com.brisavik.sodexocard.Activities.InsertSMSActivity;
import com.brisavik.sodexocard.Activities.RegisterProxyActivity;
import com.brisavik.sodexocard.Activities.SendSMSActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;
import com.brisavik.sodexocard.Helpers.FingerPrint.FingerprintHandler;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in (with the password or the fingerprint), an account not yet active, the phone check login
 * asks for, and the end of a session, from the launcher.
 */
public class LoginJobsTest extends JobTest {

    /**
     * Both location permissions, fine and coarse. They are granted before every test, so a test
     * meets no refusal unless it denies them itself.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    }

    /** The login screen as a person reaches it: the intro's "enter account" button. */
    static View loginScreen(JobTest test, TutorialActivity activity) {
        test.tap(test.waitForScreen(activity, TutorialFragment.class).getView(), R.id.enter_account_button);
        return test.waitForScreen(activity, LoginPart1Fragment.class).getView();
    }

    /**
     * Fills both fields and taps login without waiting; each caller waits for its own outcome,
     * whether a pop-up, a dialog, a started activity or the dashboard.
     */
    static void logIn(JobTest test, View login, String email, String password) {
        test.type(login, R.id.login_email, email);
        test.type(login, R.id.login_pswd, password);
        test.tap(login, R.id.login_button);
    }

    /**
     * Returns the Romanian text the server holds for a refusal code, so the assertions compare
     * against what the server sends. A code missing from texts would end in a
     * NullPointerException.
     */
    String serverText(String code) {
        synchronized (server.store()) {
            return server.store().texts.get(code).get("ro");
        }
    }

    /**
     * The identificator saved by a successful login, or null when none is stored; mode 0 is the
     * private mode.
     */
    private String storedIdentificator() {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null);
    }

    /**
     * The action of the drawer's first item: ACCOUNT when logged in, LOGIN when logged out, as the
     * tests use it.
     */
    private ListItem.SpecialAction drawerHeader(TutorialActivity activity) {
        return ((ListItem) ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getItem(0)).action;
    }

    @Test
    public void loginOpensTheDashboardEvenWhenLocationIsRefused() {
        // Overrides the @Before grant for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        TutorialActivity activity = launch();
        logIn(this, loginScreen(this, activity), "andrei.popescu@example.com", "Parola123");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The app's own permission request is answered by hand with one denial per requested
        // permission, so the array matches the two requested.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        waitForScreen(activity, DashboardFragment.class);
        synchronized (server.store()) {
            // The server's session for the identificator the app saved is expected to map to "1".
            assertEquals("1", server.store().sessions.get(storedIdentificator()));
        }
        assertEquals(ListItem.SpecialAction.ACCOUNT, drawerHeader(activity));
    }

    @Test
    public void loginShowsTheServersRefusals() {
        TutorialActivity activity = launch();
        View login = loginScreen(this, activity);

        // Three refusals in turn on the same screen: empty fields, an address without a domain,
        // and a wrong password. Each attempt waits for the server's own text before the next one.
        logIn(this, login, "", "");
        waitForPopUp(serverText("empty_email"));
        logIn(this, login, "andrei.popescu", "Parola123");
        waitForPopUp(serverText("email_not_found"));
        logIn(this, login, "andrei.popescu@example.com", "Parola");
        waitForPopUp(serverText("incorrect_password"));

        // After the three refusals the app is still on login, has no identificator saved, and the
        // server has opened no session.
        assertTrue(shown(activity) instanceof LoginPart1Fragment);
        assertNull(storedIdentificator());
        synchronized (server.store()) {
            assertTrue(server.store().sessions.isEmpty());
        }
    }

    @Test
    public void inactiveAccountResendsItsActivationOrConfirmsItsCard() {
        final TutorialActivity activity = launch();
        View login = loginScreen(this, activity);

        logIn(this, login, "elena.dumitru@example.com", "Parola456");
        // The inactive-account dialog is recognized by its resend button, so an earlier dialog
        // without that button is never taken for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_resend) != null);
        Dialog inactive = ShadowDialog.getLatestDialog();
        assertEquals(serverText("inactive_account"), ((TextView) inactive.findViewById(R.id.dialog_content)).getText().toString());
        inactive.findViewById(R.id.dialog_resend).performClick();
        waitForPopUp(context.getString(R.string.success_send_confirmation_email));
        synchronized (server.store()) {
            assertEquals("elena.dumitru@example.com", server.store().mails.get(0).to);
            // The token from the first recorded mail is looked up in the store and must be of kind
            // "activate".
            assertEquals("activate", server.store().tokens.get(server.store().mails.get(0).token).kind);
            // Clears the owner of both cards before the next account logs in; that login is then
            // expected to start RegisterProxyActivity instead of opening the dashboard.
            server.store().card("731512000104").user_id = null;
            server.store().card("731512000106").user_id = null;
        }

        logIn(this, login, "maria.ionescu@example.com", "Parola789");
        // Waits until an activity has been started. peek leaves the intent in place, and
        // getNextStartedActivity below consumes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterProxyActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("maria.ionescu@example.com", confirm.getStringExtra("email"));
        assertEquals(0, confirm.getIntExtra("tip", -1));
    }

    @Test
    public void fingerprintTurnedOnInTheSettingsLogsInWithTheSavedAccount() {
        FingerprintManager sensor = context.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadowSensor = Shadow.extract(sensor);
        // The sensor reports hardware and an enrolled finger, the keyguard is secure and the
        // permission is granted. All four are set before login.
        shadowSensor.setIsHardwareDetected(true);
        shadowSensor.setHasEnrolledFingerprints(true);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        TutorialActivity activity = loginAs("andrei.popescu@example.com", "Parola123");
        // The password kept in preferences is expected not to equal the plain text typed.
        assertNotEquals("Parola123", context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.LOGIN_PASS, null));
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(0);
        Activity settings = startNext(activity);
        assertTrue(settings instanceof AccountAdministrationActivity);
        // Turns on fingerprint login in settings and closes settings. The drawer's last row then
        // leads back to login, where the scan layout must be visible.
        settings.findViewById(R.id.account_fingerprint).performClick();
        settings.finish();
        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1);

        View login = waitForScreen(activity, LoginPart1Fragment.class).getView();
        assertEquals(View.VISIBLE, login.findViewById(R.id.scan_layout).getVisibility());
        // The handler listens here without its cipher, on the sensor that Robolectric's shadow plays.
        new FingerprintHandler(activity).startAuth(sensor, null);
        // Fires the callback that startAuth registered, so it must come after startAuth; success
        // is expected to log in with the saved account.
        shadowSensor.authenticationSucceeds();

        waitForScreen(activity, DashboardFragment.class);
        synchronized (server.store()) {
            assertEquals("1", server.store().sessions.get(storedIdentificator()));
        }
    }

    @Test
    public void loginAnsweredWhileThePersonWasAwayOpensTheDashboard() {
        TutorialActivity activity = launch();
        View login = loginScreen(this, activity);
        type(login, R.id.login_email, "andrei.popescu@example.com");
        type(login, R.id.login_pswd, "Parola123");
        // A plain click followed at once by leaving the activity, so the login answer arrives
        // while the activity is away; after the return the dashboard must still appear.
        login.findViewById(R.id.login_button).performClick();
        leaveAndReturn(activity);

        waitForScreen(activity, DashboardFragment.class);
    }

    @Test
    public void phoneCheckAfterLoginVerifiesAChangedNumber() {
        TutorialActivity activity = launch();
        logIn(this, loginScreen(this, activity), "maria.ionescu@example.com", "Parola789");
        waitForScreen(activity, DashboardFragment.class);
        // The phone check is started by the host activity after the dashboard, and startNext
        // returns it.
        Activity send = startNext(activity);
        assertTrue(send instanceof SendSMSActivity);
        // The number shown is the one the account had before the change.
        assertEquals("0744666777", ((TextView) send.findViewById(R.id.sms_phone)).getText().toString());

        send.findViewById(R.id.sms_change_phone).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edit_phone)).setText("0744000111");
        // The new number is confirmed in the dialog first, so the send below uses it.
        change.findViewById(R.id.btn_continue).performClick();
        tap(send.getWindow().getDecorView(), R.id.sms_send);
        // The send screen closes itself once the SMS is sent; only then is the code screen taken
        // from it.
        waitFor(send::isFinishing);
        final Activity code = startNext(send);
        assertTrue(code instanceof InsertSMSActivity);

        EditText pin = code.findViewById(R.id.sms_pin);
        // A wrong code first, which must show the error view; setting the text alone submits, with
        // no button.
        pin.setText("0000");
        waitFor(() -> code.findViewById(R.id.sms_pin_error).getVisibility() == View.VISIBLE);
        synchronized (server.store()) {
            // The real code is read from the first SMS the server recorded.
            pin.setText(server.store().sms.get(0).code);
        }
        waitFor(code::isFinishing);
        synchronized (server.store()) {
            // After verification user "3" on the server holds the new number, marked verified, and
            // the app has saved the same number in its preferences.
            Store.User maria = server.store().userById("3");
            assertEquals("0744000111", maria.phone);
            assertTrue(maria.phone_verified);
        }
        assertEquals("0744000111", context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.PREFS_PHONE, null));
    }

    @Test
    public void sessionTheServerEndedSendsTheNextScreenBackToLogin() {
        String identificator = signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        // Lets the dashboard's pending work finish before the session is removed on the server.
        settle();
        synchronized (server.store()) {
            server.store().sessions.remove(identificator);
        }
        // Row 3 opens a screen that calls the server. That request meets the removed session,
        // which must send the app to login, clear the identificator and turn the drawer header to
        // LOGIN.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(3);

        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(storedIdentificator());
        assertEquals(ListItem.SpecialAction.LOGIN, drawerHeader(activity));
    }
}
