/*
 * Opens one inbox message with the same extras the message list sends, with a signed-in user and a
 * local backend. Each test waits for the activity to set its service field. It then checks the
 * rendered message, the effect of deleting it, and what happens when the stored session is unknown
 * to the server. Store entries are looked up by id under the store's lock. Read state is kept as
 * the strings "1" and "0".
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.Store;

import static com.brisavik.sodexocard.JobTest.signedIn;
import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One inbox message, started with the extras MessageFragment sends.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailsActivityTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = BackendServer.start(context.getString(R.string.base_url));
        signedIn("andrei.popescu@example.com", "Parola123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The text extra is HTML, so the checks show the activity renders it instead of showing raw
     * markup.
     */
    private MessageDetailsActivity open(String id) {
        Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", "Cardul a fost alimentat");
        intent.putExtra("date", "2024-05-01");
        intent.putExtra("text", "<p>Cardul tau de masa a fost alimentat cu <b>400,00 LEI</b>.</p>");
        return Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
    }

    /**
     * Returns null once the message has been deleted from the store.
     */
    private Store.Message message(String id) {
        synchronized (server.store()) {
            for (Store.Message m : server.store().messages) {
                if (m.id.equals(id)) return m;
            }
            return null;
        }
    }

    @Test
    public void theMessageIsShownReadablyAndMarkedRead() {
        MessageDetailsActivity activity = open("1");

        // The activity is ready only after its service field is set.
        waitFor(() -> activity.service_message != null);

        assertEquals("Cardul a fost alimentat", ((TextView) activity.findViewById(R.id.message_details_title)).getText().toString());
        assertEquals("2024-05-01", ((TextView) activity.findViewById(R.id.message_details_date)).getText().toString());
        // The tags are gone and only the plain text remains; trim drops the whitespace left around
        // the rendered paragraph.
        assertEquals("Cardul tau de masa a fost alimentat cu 400,00 LEI.",
                ((TextView) activity.findViewById(R.id.message_details_text)).getText().toString().trim());
        // Opening the message marks it read on the server, stored as the string "1".
        assertEquals("1", message("1").read);
    }

    @Test
    public void deleteRemovesTheMessageAndCloses() {
        MessageDetailsActivity activity = open("2");
        waitFor(() -> activity.service_message != null);

        // Delete removes the message from the server and closes the screen.
        activity.findViewById(R.id.message_details_delete).performClick();
        waitFor(() -> message("2") == null);

        assertNull(message("2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEndedSessionLogsOutAndCloses() {
        // Replaces the saved session with one the server does not know.
        context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Constants.IDENTIFICATOR, "ended-session").commit();
        MessageDetailsActivity activity = open("1");

        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The unknown session clears the stored identifier, and the message stays unread ("0").
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(Constants.IDENTIFICATOR, null));
        assertEquals("0", message("1").read);
    }
}
