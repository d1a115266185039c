/*
 * Walks through registration, starting at the CNP step, against a local backend. The next helper
 * clears the previous error, types a CNP and presses next. Tests then wait for the outcome: an
 * error on the field, a popup, the card-number step started for a result, or the form shown in
 * place. A card holder's number comes back from that step as a result, which reveals the form.
 * Submitting the form creates the account only after the terms are accepted.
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
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import backend.Store;

import static com.brisavik.sodexocard.Activities.SendSMSActivityTest.popUpText;
import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration from its first step: the CNP decides whether the card number is asked; the form
 * creates the account.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterCNPActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private RegisterCNPActivity activity;

    @Before
    public void setUp() {
        server = BackendServer.start(context.getString(R.string.base_url));
        activity = Robolectric.buildActivity(RegisterCNPActivity.class, new Intent(context, RegisterCNPActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void next(String cnp) {
        // Clears the previous error, so a later wait on getError sees only the error from this
        // attempt.
        activity.cnpEdit.setError(null);
        activity.cnpEdit.setText(cnp);
        activity.findViewById(R.id.register_cnp_next).performClick();
    }

    @Test
    public void holderOfACardGivesItsNumberThenTheFormCreatesTheAccount() {
        next("1950101400017");
        // Peeking leaves the started intent in place; the next line then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult proxyStep = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegisterProxyActivity.class.getName(), proxyStep.intent.getComponent().getClassName());
        assertEquals("1950101400017", proxyStep.intent.getStringExtra("CNP"));
        // Type 1 tells the card-number screen it was opened by registration.
        assertEquals(1, proxyStep.intent.getIntExtra("tip", -1));

        // Stands in for the card step finishing with a card number. That hides the CNP step and
        // shows the form.
        shadowOf(activity).receiveResult(proxyStep.intent, Activity.RESULT_OK, new Intent().putExtra("proxy", "731512000105"));
        assertEquals(View.GONE, activity.findViewById(R.id.register_cnp_step).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_form_step).getVisibility());

        activity.lastName.setText("Stan");
        activity.firstName.setText("Ana");
        activity.email.setText("ana.stan@example.com");
        activity.phone.setText("0766123456");
        activity.password.setText("Parola321");
        // Every field is filled but the terms box is unchecked, so the error lands on the terms
        // box.
        activity.findViewById(R.id.register_send).performClick();
        waitFor(() -> activity.terms.getError() != null);
        assertEquals(context.getString(R.string.register_error_terms), activity.terms.getError().toString());

        activity.terms.setChecked(true);
        activity.findViewById(R.id.register_send).performClick();
        // Once the account exists, the screen finishes and opens the confirmation screen. The new
        // user is typed "cu_card" and owns the card returned earlier.
        waitFor(activity::isFinishing);
        assertEquals(RegisterConfirmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Store.User user = server.store().user("ana.stan@example.com");
        assertEquals("cu_card", user.account_type);
        assertEquals(user.id, server.store().card("731512000105").user_id);
    }

    @Test
    public void cnpIsCheckedAndOneWithoutCardGoesStraightToTheForm() {
        EditText cnp = activity.cnpEdit;
        // "12345" is not a valid CNP, so the error stays on the field.
        next("12345");
        waitFor(() -> cnp.getError() != null);
        assertEquals(context.getString(R.string.register_error_invalid_cnp), cnp.getError().toString());

        // This CNP already belongs to an account, and the answer comes back as a popup.
        next("1850512400123");
        String exists = context.getString(R.string.register_error_cnp_exists);
        waitFor(() -> exists.equals(popUpText()));
        assertEquals(exists, popUpText());

        // This CNP has no card, so the form opens on the same screen and no card step is started.
        next("1990101400011");
        waitFor(() -> activity.findViewById(R.id.register_form_step).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_form_step).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
