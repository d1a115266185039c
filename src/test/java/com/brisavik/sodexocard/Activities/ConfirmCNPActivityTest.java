/*
 * Checks that an inactive account with no card can move on to change its e-mail only after typing
 * the CNP it was started with. An empty entry and a different CNP each leave an error on the field
 * and start nothing. The matching CNP opens the tutorial screen in "change" mode and finishes the
 * activity.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.brisavik.sodexocard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An inactive account without card changes its e-mail only after typing its own CNP.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmCNPActivityTest {

    @Test
    public void onlyTheAccountsCnpLeadsToTheChangeOfEmail() {
        Context context = RuntimeEnvironment.getApplication();
        // The "cnp" extra is the account's own CNP, which the typed value must match.
        Intent intent = new Intent(context, ConfirmCNPActivity.class).putExtra("cnp", "2900303120034");
        ConfirmCNPActivity activity = Robolectric.buildActivity(ConfirmCNPActivity.class, intent).setup().get();
        EditText cnp = activity.findViewById(R.id.confirm_cnp);

        activity.findViewById(R.id.confirm_cnp_button).performClick();
        assertEquals(context.getString(R.string.error_empty_cnp), cnp.getError().toString());
        // A well-formed CNP that is not the account's gets the wrong-CNP error, and nothing is
        // started.
        cnp.setText("1850512400123");
        activity.findViewById(R.id.confirm_cnp_button).performClick();
        assertEquals(context.getString(R.string.register_error_wrong_cnp), cnp.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        cnp.setText("2900303120034");
        activity.findViewById(R.id.confirm_cnp_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("change", next.getStringExtra("action"));
        assertEquals("2900303120034", next.getStringExtra("cnp"));
        // The activity finishes after handing over, so back does not return to the CNP prompt.
        assertTrue(activity.isFinishing());
    }
}
