/*
 * Tests the "recommend a store" form, started with coordinates the way the map starts it, against
 * a local backend. Each test fills fields by id and presses send, then waits until the activity
 * sets its message field. It then reads a copy of the server inbox. A form with one required field
 * left empty gets an error on that field and sends nothing. A complete form is stored as a
 * "submit_store" entry, and the activity hands over to the tutorial screen in "map" mode.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.brisavik.sodexocard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Recommend a store", started from the map as MapFragment does.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFormActivityTest {

    private BackendServer server;
    private LocationFormActivity activity;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        server = BackendServer.start(context.getString(R.string.base_url));
        Intent intent = new Intent(context, LocationFormActivity.class);
        // The coordinates are extras the activity reads; 0.0 is enough for these checks.
        intent.putExtra("latitude", 0.0);
        intent.putExtra("longitude", 0.0);
        activity = Robolectric.buildActivity(LocationFormActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Both tests wait on the message field, which is set after the missing-field check as well as
     * after a successful send.
     */
    private void sendAndWait() {
        activity.findViewById(R.id.location_form_send).performClick();
        waitFor(() -> activity.message != null);
    }

    /**
     * Copies the inbox while holding the store's lock, so the caller can check the list after the
     * lock is released.
     */
    private List<Map<String, String>> submitted() {
        synchronized (server.store()) {
            return new ArrayList<>(server.store().inbox);
        }
    }

    @Test
    public void anEmptyFieldIsAnsweredOnThatField() {
        // The street number is deliberately left empty.
        fill(R.id.location_form_name, "Bistro Central");
        fill(R.id.location_form_street, "Str. Lipscani");
        fill(R.id.location_form_city, "București");
        fill(R.id.location_form_county, "București");

        sendAndWait();

        EditText number = activity.findViewById(R.id.location_form_street_nr);
        // The error lands on the empty street-number field; no screen starts and the inbox stays
        // empty.
        assertEquals(activity.getString(R.string.error_required_field), number.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(submitted().isEmpty());
    }

    @Test
    public void aFullFormIsSentAndTheMapThanksThePerson() {
        fill(R.id.location_form_name, "Bistro Central");
        fill(R.id.location_form_street, "Str. Lipscani");
        fill(R.id.location_form_street_nr, "12");
        fill(R.id.location_form_city, "București");
        fill(R.id.location_form_county, "București");

        sendAndWait();

        // After a send, the tutorial screen opens in "map" mode and the form closes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("map", next.getStringExtra("action"));
        assertTrue(activity.isFinishing());
        // The entry keeps each form field under its own key, next to the "submit_store" kind.
        Map<String, String> store = submitted().get(0);
        assertEquals("submit_store", store.get("kind"));
        assertEquals("Bistro Central", store.get("name"));
        assertEquals("12", store.get("street_nr"));
        assertEquals("București", store.get("city"));
    }
}
