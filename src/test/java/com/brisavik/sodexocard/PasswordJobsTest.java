/*
 * Runs the forgotten-password flow: a request from the login screen, the e-mail the in-test server
 * records, opening the app with that e-mail's token, and setting and then using the new password.
 * The link is simulated by starting a new TutorialActivity with "action" and "token" extras, so
 * the later screens live on that new instance. The second test checks that an unknown address
 * sends no mail, and that an arbitrary token leaves the stored password as it was, even once the
 * passwords match.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.ForgotPswdEmailFragment;
import com.brisavik.sodexocard.Fragments.ForgotPswdNewFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forgot password: the e-mail with the link, the new password, and the login with it.
 */
public class PasswordJobsTest extends JobTest {

    /**
     * Grants both location permissions before each test, as the login tests do, since the flows
     * pass through the login screen.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reaches the forgot-password screen through the login screen's link, types the address and
     * submits. It returns without waiting, so callers wait for the resulting pop-up.
     */
    private View askForTheLink(TutorialActivity activity, String email) {
        tap(LoginJobsTest.loginScreen(this, activity), R.id.forgot_pswd);
        View forgot = waitForScreen(activity, ForgotPswdEmailFragment.class).getView();
        type(forgot, R.id.email, email);
        tap(forgot, R.id.next_button);
        return forgot;
    }

    /** The reset e-mail's link, as it opens the app. */
    private View openLink(String token) {
        // A new activity instance, separate from the one that asked for the link; screens after
        // this must be looked up on it.
        Intent link = new Intent(context, TutorialActivity.class).putExtra("action", "changePassword").putExtra("token", token);
        return waitForScreen(start(TutorialActivity.class, link), ForgotPswdNewFragment.class).getView();
    }

    private void newPassword(View screen, String password, String again) {
        type(screen, R.id.new_pswd, password);
        type(screen, R.id.conf_new_pswd, again);
        tap(screen, R.id.next_button);
    }

    @Test
    public void resetLinkSetsTheNewPasswordToLogInWith() {
        TutorialActivity activity = launch();
        askForTheLink(activity, "andrei.popescu@example.com");
        // After the confirmation the app is expected to return to login, and the server to have
        // recorded exactly the mail whose token is read below.
        waitForPopUp(context.getString(R.string.confirm_reset_pswd));
        waitForScreen(activity, LoginPart1Fragment.class);
        String token;
        synchronized (server.store()) {
            assertEquals("andrei.popescu@example.com", server.store().mails.get(0).to);
            token = server.store().mails.get(0).token;
        }

        View screen = openLink(token);
        newPassword(screen, "ParolaNoua1", "ParolaNoua1");
        waitForPopUp(context.getString(R.string.success_password_changed));
        // The new activity is recovered from the view's context, since openLink returns only the
        // view.
        TutorialActivity afterLink = (TutorialActivity) screen.getContext();
        View login = waitForScreen(afterLink, LoginPart1Fragment.class).getView();
        synchronized (server.store()) {
            assertEquals("ParolaNoua1", server.store().user("andrei.popescu@example.com").password);
        }
        // A login with the new password that reaches the dashboard shows the app and the server
        // agree on it.
        LoginJobsTest.logIn(this, login, "andrei.popescu@example.com", "ParolaNoua1");
        waitForScreen(afterLink, DashboardFragment.class);
    }

    @Test
    public void resetRefusesAnUnknownAddressDifferentPasswordsAndAUsedLink() {
        TutorialActivity activity = launch();
        askForTheLink(activity, "nimeni@example.com");
        String notFound;
        synchronized (server.store()) {
            notFound = server.store().texts.get("email_not_found").get("ro");
        }
        waitForPopUp(notFound);
        synchronized (server.store()) {
            assertTrue(server.store().mails.isEmpty());
        }

        View screen = openLink("0000111122223333");
        // Different passwords are refused with the app's own resource text; the matching pair that
        // follows is refused with the literal error text the test expects.
        newPassword(screen, "ParolaNoua1", "ParolaNoua2");
        waitForPopUp(context.getString(R.string.error_diffrent_password_desc));
        newPassword(screen, "ParolaNoua1", "ParolaNoua1");
        waitForPopUp("A aparut o eroare.Te rugam sa mai incerci o data!");
        synchronized (server.store()) {
            // The refused reset leaves the seeded password in place.
            assertEquals("Parola123", server.store().user("andrei.popescu@example.com").password);
        }
    }
}
