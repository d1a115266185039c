/*
 * Exercises the SMS code screen against a local backend, with a session already mapped to user
 * "3". A helper stores a pending code "1234" for a phone, then opens the screen with that phone
 * and a flag naming the caller. The tests check three things. No request goes out before four
 * digits are typed. A wrong code shows an error, and the right code finishes the screen and
 * updates the user. Resending disables the button until the timer has run.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brisavik.sodexocard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;
import backend.Store;

import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS code: four digits go to the server, a wrong code is shown, the right one ends the check.
 */
@RunWith(RobolectricTestRunner.class)
public class InsertSMSActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(context.getString(R.string.base_url));
        // Maps the session token to user "3" on the server and saves it where the app looks for
        // it, so requests authenticate as that user.
        server.store().sessions.put("session-3", "3");
        context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("token_identificator", "session-3").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds the code the server expects for this phone before the screen starts. The extra names
     * the caller, either login or settings, which decides what happens once the code is verified.
     */
    private InsertSMSActivity codeSentTo(String phone, String extra) {
        Store.Sms sms = new Store.Sms();
        sms.phone = phone;
        sms.code = "1234";
        sms.user_id = "3";
        server.store().sms.add(sms);
        Intent intent = new Intent(context, InsertSMSActivity.class).putExtra("prefs_phone", phone).putExtra(extra, true);
        return Robolectric.buildActivity(InsertSMSActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the activity has not saved a phone.
     */
    private String savedPhone() {
        return context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).getString("prefs_phone", null);
    }

    @Test
    public void wrongCodeIsShownAndTheRightOneVerifiesThePhone() {
        InsertSMSActivity activity = codeSentTo("0744666777", "validate_phone_from_login");
        View pinError = activity.findViewById(R.id.sms_pin_error);
        EditText pin = activity.findViewById(R.id.sms_pin);

        // Three digits send nothing, so the error stays hidden.
        pin.setText("123");
        assertEquals(View.GONE, pinError.getVisibility());
        // The fourth digit sends the code; "0000" does not match "1234", so the error appears and
        // the screen stays open.
        pin.setText("0000");
        waitFor(() -> pinError.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pinError.getVisibility());
        assertFalse(activity.isFinishing());

        // Typing hides the old error at once, before the server's answer arrives.
        pin.setText("1234");
        assertEquals(View.GONE, pinError.getVisibility());
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("0744666777", savedPhone());
        // Coming from login, the right code marks the phone as verified on the server.
        assertTrue(server.store().userById("3").phone_verified);
    }

    @Test
    public void numberFromTheAccountScreenIsSavedOnceVerified() {
        // Coming from settings, the verified number also replaces the user's phone on the server.
        InsertSMSActivity activity = codeSentTo("0744000111", "validate_phone_from_settings");
        ((EditText) activity.findViewById(R.id.sms_pin)).setText("1234");
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("0744000111", savedPhone());
        assertEquals("0744000111", server.store().userById("3").phone);
    }

    @Test
    public void resendWaitsForTheTimer() {
        InsertSMSActivity activity = codeSentTo("0744666777", "validate_phone_from_login");
        View resend = activity.findViewById(R.id.sms_resend);
        View resendDesc = activity.findViewById(R.id.sms_resend_desc);

        // A resend disables the button, shows the waiting note and stores a second code on the
        // server.
        resend.performClick();
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, resendDesc.getVisibility());
        waitFor(() -> server.store().sms.size() == 2);
        assertEquals(2, server.store().sms.size());

        // Moves the main-thread clock forward by 30 seconds; after that the timer has re-enabled
        // the button and hidden the note.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.isEnabled());
        assertEquals(View.GONE, resendDesc.getVisibility());
    }
}
