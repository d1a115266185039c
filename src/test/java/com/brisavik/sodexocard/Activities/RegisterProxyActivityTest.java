/*
 * Tests the card-number screen with the number split over three boxes, once for each caller type
 * given in the "tip" extra. The type helper clears the boxes, focuses the first one and appends
 * each digit to whichever view has focus. The boxes' own focus moves then split the number before
 * next is pressed. The three outcomes are: a wrong card gives an error and the right one leads to
 * the e-mail change, registration returns the card as a result, and proxy confirmation mails a
 * link that can be resent.
 */
package com.brisavik.sodexocard.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import backend.BackendServer;

import static com.brisavik.sodexocard.Activities.SendSMSActivityTest.popUpText;
import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card number in three boxes, for the three callers: proxy confirmation (0), registration (1),
 * change of e-mail of an inactive account with card (2).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterProxyActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(context.getString(R.string.base_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Any of the extras may be null when the caller does not need it.
     */
    private RegisterProxyActivity start(int tip, String cnp, String email) {
        Intent intent = new Intent(context, RegisterProxyActivity.class).putExtra("CNP", cnp).putExtra("email", email).putExtra("tip", tip);
        return Robolectric.buildActivity(RegisterProxyActivity.class, intent).setup().get();
    }

    /** Types the number digit by digit, as a person does, letting the boxes move the focus. */
    private void type(RegisterProxyActivity activity, String proxy) {
        // Clears all three boxes so a second attempt does not add to the first.
        activity.proxy1.setText("");
        activity.proxy2.setText("");
        activity.proxy3.setText("");
        activity.proxy1.requestFocus();
        for (char digit : proxy.toCharArray()) {
            ((EditText) activity.getWindow().getDecorView().findFocus()).append(String.valueOf(digit));
        }
        activity.findViewById(R.id.register_proxy_next).performClick();
    }

    @Test
    public void changeOfEmailNeedsTheAccountsCard() {
        RegisterProxyActivity activity = start(2, "2900303120034", "elena.dumitru@example.com");
        // The resend button is hidden for the e-mail change caller.
        assertEquals(View.GONE, activity.findViewById(R.id.register_proxy_resend).getVisibility());

        type(activity, "731512000105");
        // The twelve digits end up spread across the three boxes and join back into the full
        // number.
        assertEquals("731512000105", activity.proxy1.getText() + "" + activity.proxy2.getText() + activity.proxy3.getText());
        // A card that is not this account's gets the wrong-card error on the first box.
        waitFor(() -> activity.proxy1.getError() != null);
        assertEquals(context.getString(R.string.error_wrong_proxy), activity.proxy1.getError().toString());

        // The account's own card opens the tutorial screen in "change" mode with the CNP.
        type(activity, "731512000103");
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("change", next.getStringExtra("action"));
        assertEquals("2900303120034", next.getStringExtra("cnp"));
    }

    @Test
    public void registrationHandsTheFreeCardBack() {
        RegisterProxyActivity activity = start(1, "1950101400017", null);
        type(activity, "731512000105");
        waitFor(activity::isFinishing);
        // For registration the screen finishes with RESULT_OK, returning the typed card number
        // under "proxy".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("731512000105", shadowOf(activity).getResultIntent().getStringExtra("proxy"));
    }

    @Test
    public void proxyConfirmationMailsALinkAndResendsIt() {
        // Unlinks the card from its owner, so confirmation can claim it.
        server.store().card("731512000104").user_id = null;
        RegisterProxyActivity activity = start(0, null, "maria.ionescu@example.com");
        String sent = context.getString(R.string.register_proxy_email_sent);

        // The right card sends one mail and shows the mail-sent popup.
        type(activity, "731512000104");
        waitFor(() -> sent.equals(popUpText()));
        assertEquals(sent, popUpText());
        assertEquals(1, server.store().mails.size());

        // Resending adds a second mail with the same token, and the screen stays open.
        activity.findViewById(R.id.register_proxy_resend).performClick();
        waitFor(() -> server.store().mails.size() == 2);
        assertEquals(server.store().mails.get(0).token, server.store().mails.get(1).token);
        assertFalse(activity.isFinishing());
    }
}
