/*
 * Drives the account flows that start from the logged-out launcher, checking the screens each step
 * opens and the backend Store's records under its lock. One test registers through CNP, card
 * digits and personal details, activates the account by calling the confirm endpoint with the
 * mailed token, then logs in. Two tests reach the change-email form of an inactive account, one
 * through card digits after a login and one through CNP confirmation after the forgot-password
 * screen. changeEmail() checks the form's validation, the stored address and a new activation
 * mail. The last test destroys the form while its request is out and checks no uncaught exception
 * follows.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.brisavik.sodexocard.Activities.ConfirmCNPActivity;
import com.brisavik.sodexocard.Activities.RegisterCNPActivity;
import com.brisavik.sodexocard.Activities.RegisterConfirmActivity;
import com.brisavik.sodexocard.Activities.RegisterProxyActivity;
import com.brisavik.sodexocard.Activities.SendSMSActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.ForgotPswdEmailFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.LoginPart2Fragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration, and the change of e-mail of an account not yet active, from the launcher.
 */
public class RegisterJobsTest extends JobTest {

    @Before
    public void grantLocation() {
        // Both location permissions are granted before each test, so every activity started here
        // runs with them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private View screen(Activity activity) {
        // The decor view is the root of the whole window, so type() and tap() can find any id in
        // the activity through it.
        return activity.getWindow().getDecorView();
    }

    private Dialog inactiveDialog() {
        // Waiting only for some dialog is not enough; the inactive-account dialog is recognised by
        // its change-email button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_change_email) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The change of e-mail itself, on the screen the CNP check opens. */
    private void changeEmail(Activity from, String cnp) {
        TutorialActivity change = (TutorialActivity) startNext(from);
        // The screen must be opened for the person whose CNP was checked, passed in the "cnp"
        // extra.
        assertEquals(cnp, change.getIntent().getStringExtra("cnp"));
        View form = waitForScreen(change, LoginPart2Fragment.class).getView();
        // An address without a domain part must be rejected with the invalid-email popup before
        // the valid address is tried.
        type(form, R.id.camp_email, "elena.noua");
        tap(form, R.id.conf_new_email);
        waitForPopUp(context.getString(R.string.error_invalid_email));
        type(form, R.id.camp_email, "elena.noua@example.com");
        tap(form, R.id.conf_new_email);
        waitForPopUp(context.getString(R.string.email_change_success));
        // A successful change returns the person to the first login screen.
        waitForScreen(change, LoginPart1Fragment.class);
        synchronized (server.store()) {
            assertEquals("elena.noua@example.com", server.store().userById("2").email);
            // The newest mail is the last in the list; it must go to the new address and its token
            // must be of kind "activate".
            Store.Mail mail = server.store().mails.get(server.store().mails.size() - 1);
            assertEquals("elena.noua@example.com", mail.to);
            assertEquals("activate", server.store().tokens.get(mail.token).kind);
        }
    }

    @Test
    public void registrationWithACardThenLoginAsTheNewUser() {
        TutorialActivity activity = launch();
        // The new-account button on the intro starts RegisterCNPActivity, which startNext() then
        // brings up.
        tap(waitForScreen(activity, TutorialFragment.class).getView(), R.id.new_account_button);
        final RegisterCNPActivity register = (RegisterCNPActivity) startNext(activity);
        type(screen(register), R.id.register_cnp, "1950101400017");
        tap(screen(register), R.id.register_cnp_next);
        // The card-digits screen is queued only after the CNP step completes, so the test waits
        // for it before calling startNext().
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        RegisterProxyActivity proxy = (RegisterProxyActivity) startNext(register);
        // The three groups of four digits form the card number: "7315" + "1200" + "0105" gives
        // "731512000105", the card checked below.
        type(screen(proxy), R.id.register_proxy1, "7315");
        type(screen(proxy), R.id.register_proxy2, "1200");
        type(screen(proxy), R.id.register_proxy3, "0105");
        tap(screen(proxy), R.id.register_proxy_next);
        waitFor(proxy::isFinishing);
        // Robolectric does not return activity results by itself, so the proxy's result code and
        // intent are handed back to the registration screen as onActivityResult would receive
        // them.
        shadowOf(register).receiveResult(proxy.getIntent(), shadowOf(proxy).getResultCode(), shadowOf(proxy).getResultIntent());

        type(screen(register), R.id.register_last_name, "Stan");
        type(screen(register), R.id.register_first_name, "Ana");
        type(screen(register), R.id.register_email, "ana.stan@example.com");
        type(screen(register), R.id.register_phone, "0766123456");
        type(screen(register), R.id.register_password, "Parola321");
        // The terms box is ticked before sending; the form is then expected to finish and open
        // RegisterConfirmActivity.
        tap(screen(register), R.id.register_terms);
        tap(screen(register), R.id.register_send);
        waitFor(register::isFinishing);
        Activity done = startNext(register);
        assertTrue(done instanceof RegisterConfirmActivity);
        tap(screen(done), R.id.register_confirm_login);
        TutorialActivity again = (TutorialActivity) startNext(done);
        View login = waitForScreen(again, LoginPart1Fragment.class).getView();

        String token, id;
        // Under the store lock: the new user's id, the card now linked to that user, and the token
        // of the first stored mail, taken to be this registration's activation mail.
        synchronized (server.store()) {
            Store.User ana = server.store().user("ana.stan@example.com");
            id = ana.id;
            assertEquals(id, server.store().card("731512000105").user_id);
            token = server.store().mails.get(0).token;
        }
        // The person follows the activation link of the e-mail; the server's page activates.
        ServiceGenerator.getServiceGenerator().getApiService().confirm_email("ro", token,
                Encryptor.encrypt(Encryptor.createKeys("lang", "token"), Encryptor.createValues("ro", token))).toBlocking().first();
        // Logs in through LoginJobsTest's helper on the login screen reached after confirming the
        // registration.
        LoginJobsTest.logIn(this, login, "ana.stan@example.com", "Parola321");
        waitForScreen(again, DashboardFragment.class);
        synchronized (server.store()) {
            // Session values are user ids, so a session owned by the new user proves the login
            // reached the server.
            assertTrue(server.store().sessions.containsValue(id));
        }
        // Right after this first login the app goes on to SendSMSActivity.
        assertTrue(startNext(again) instanceof SendSMSActivity);
    }

    @Test
    public void inactiveAccountWithCardChangesItsEmailFromTheLogin() {
        TutorialActivity activity = launch();
        LoginJobsTest.logIn(this, LoginJobsTest.loginScreen(this, activity), "elena.dumitru@example.com", "Parola456");
        // For an inactive account that has a card, the change-email button opens the card-digits
        // screen.
        inactiveDialog().findViewById(R.id.dialog_change_email).performClick();
        RegisterProxyActivity proxy = (RegisterProxyActivity) startNext(activity);
        type(screen(proxy), R.id.register_proxy1, "7315");
        type(screen(proxy), R.id.register_proxy2, "1200");
        // A different card from the registration test; its digits must match this account's card
        // for the flow to continue.
        type(screen(proxy), R.id.register_proxy3, "0103");
        tap(screen(proxy), R.id.register_proxy_next);
        waitFor(proxy::isFinishing);

        // The card check opens the change screen with this account's CNP.
        changeEmail(proxy, "2900303120034");
    }

    @Test
    public void inactiveAccountWithoutCardConfirmsItsCnpThenChangesItsEmail() {
        synchronized (server.store()) {
            // An account without a card has no card digits to prove ownership, so the change-email
            // flow goes through CNP confirmation instead.
            server.store().userById("2").account_type = "fara_card";
        }
        TutorialActivity activity = launch();
        // Here the inactive dialog is reached from the forgot-password screen instead of from a
        // login attempt.
        tap(LoginJobsTest.loginScreen(this, activity), R.id.forgot_pswd);
        View forgot = waitForScreen(activity, ForgotPswdEmailFragment.class).getView();
        type(forgot, R.id.email, "elena.dumitru@example.com");
        tap(forgot, R.id.next_button);
        inactiveDialog().findViewById(R.id.dialog_change_email).performClick();
        ConfirmCNPActivity confirm = (ConfirmCNPActivity) startNext(activity);
        type(screen(confirm), R.id.confirm_cnp, "2900303120034");
        tap(screen(confirm), R.id.confirm_cnp_button);

        changeEmail(confirm, "2900303120034");
    }

    @Test
    public void emailChangeAnsweredAfterItsScreenClosedCrashesNothing() {
        // The change form is opened directly through the "action" and "cnp" extras, without the
        // steps that normally lead to it.
        Intent intent = new Intent(context, TutorialActivity.class).putExtra("action", "change").putExtra("cnp", "2900303120034");
        // setup() creates, starts and resumes the activity, so its fragment is shown.
        ActivityController<TutorialActivity> change = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        View form = waitForScreen(change.get(), LoginPart2Fragment.class).getView();
        type(form, R.id.camp_email, "elena.noua@example.com");
        // Clicked directly and the activity destroyed at once, so any answer can only arrive after
        // the screen is gone.
        form.findViewById(R.id.conf_new_email).performClick();
        change.pause().stop().destroy();
        // An answer the app cannot take crashes it: on the phone, through this handler.
        final Throwable[] crash = {null};
        // The current handler is kept so that it is restored before the assertion; a one-element
        // array lets the lambda record the throwable.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);

        // The released call may never reach the server; one the server answered must crash nothing.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            settle();
            synchronized (server.store()) {
                if ("elena.noua@example.com".equals(server.store().userById("2").email)) {
                    break;
                }
            }
        }
        // One more settle lets the callback of an answered call run before the handler is restored
        // and checked.
        settle();
        Thread.currentThread().setUncaughtExceptionHandler(before);
        assertNull(crash[0]);
    }
}
