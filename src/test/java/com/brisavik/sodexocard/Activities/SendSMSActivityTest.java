/*
 * Drives the SMS screen that login opens with a saved number. A dialog lets the user replace that
 * number before the code is sent. setUp starts the local BackendServer, registers a session and
 * stores its token in shared preferences, all before the activity is built, so the screen's
 * requests carry a session the server knows. tearDown stops the server. The two tests cover the
 * dialog's ten-digit check, the server refusing a number taken by another account, and the
 * accepted send that hands over to InsertSMSActivity.
 */
package com.brisavik.sodexocard.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavik.sodexocard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone check as login starts it: the number can be changed (ten digits) before the SMS goes.
 */
@RunWith(RobolectricTestRunner.class)
public class SendSMSActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private SendSMSActivity activity;

    @Before
    public void setUp() {
        // The server listens on the app's own base_url string, so the activity's requests reach it
        // without any other setup.
        server = BackendServer.start(context.getString(R.string.base_url));
        // The token written below must match this key in the server's session map, or the
        // activity's requests would not be tied to a session.
        server.store().sessions.put("session-3", "3");
        context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("token_identificator", "session-3").commit();
        Intent intent = new Intent(context, SendSMSActivity.class)
                .putExtra("email", "maria.ionescu@example.com")
                .putExtra("prefs_phone", "0744666777")
                .putExtra("validate_phone_from_login", true);
        // setup() takes the activity through create, start and resume, so its views and intent
        // extras are ready when the test starts.
        activity = Robolectric.buildActivity(SendSMSActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the change-number dialog, types the number and presses continue. It returns the dialog
     * whether or not it closed, so callers decide by its error and isShowing.
     */
    private Dialog changeNumber(String number) {
        activity.findViewById(R.id.sms_change_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText(number);
        dialog.findViewById(R.id.btn_continue).performClick();
        return dialog;
    }

    static String popUpText() {
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert has been shown yet, so a waitFor condition can poll it
        // safely before the first answer arrives.
        return popUp == null ? null : String.valueOf(shadowOf(popUp).getMessage());
    }

    @Test
    public void changedNumberNeedsTenDigits() {
        TextView savedPhone = activity.findViewById(R.id.sms_phone);
        assertEquals("0744666777", savedPhone.getText().toString());

        // Six digits fail the check: the field shows the invalid-phone error and the dialog stays
        // open.
        Dialog dialog = changeNumber("074400");
        EditText phone = dialog.findViewById(R.id.edit_phone);
        assertEquals(context.getString(R.string.error_invalid_phone), phone.getError().toString());
        assertTrue(dialog.isShowing());

        phone.setText("0744000111");
        dialog.findViewById(R.id.btn_continue).performClick();
        assertFalse(dialog.isShowing());
        // The label on the screen changes only after a valid number closes the dialog.
        assertEquals("0744000111", savedPhone.getText().toString());
    }

    @Test
    public void sentCodeOpensTheCodeScreenAndANumberOfAnotherAccountIsRefused() {
        changeNumber("0755888999");
        activity.findViewById(R.id.sms_send).performClick();
        String refused = context.getString(R.string.sms_error_phone_exists);
        // The send is asynchronous, so the test waits for the refusal text; an equals against a
        // null pop-up is just false.
        waitFor(() -> refused.equals(popUpText()));
        assertEquals(refused, popUpText());
        // A refused number must not move the user on to the code screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        changeNumber("0744000111");
        activity.findViewById(R.id.sms_send).performClick();
        // The activity finishing marks the accepted send, after it has started the next screen.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsertSMSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0744000111", next.getStringExtra("prefs_phone"));
        // The flag is true because the number differs from the one the screen was opened with.
        assertTrue(next.getBooleanExtra("changed_phone", false));
        // The first SMS the store records is the accepted number, so the refused attempt sent
        // none.
        assertEquals("0744000111", server.store().sms.get(0).phone);
    }
}
