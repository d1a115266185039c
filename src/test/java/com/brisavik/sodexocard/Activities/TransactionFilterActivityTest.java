/*
 * Runs the transactions filter screen, opened with a card index as the transactions list opens it.
 * logIn starts the local server, signs in and registers the test on the default EventBus. The
 * FilterTransactionListEvent that the screen posts on filtering is captured by onEvent and checked
 * for period, proxy and card index. The tests also open the screen a second time to show that the
 * chosen period kind is kept.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RadioButton;

import com.brisavik.sodexocard.EventBus.FilterTransactionListEvent;
import com.brisavik.sodexocard.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static com.brisavik.sodexocard.JobTest.signedIn;
import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transactions filter, started as TransactionsFragment starts it: the period it hands back
 * and the card it was opened on.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionFilterActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private FilterTransactionListEvent posted;

    @Before
    public void logIn() {
        server = BackendServer.start(context.getString(R.string.base_url));
        signedIn("andrei.popescu@example.com", "Parola123");
        // Registration is needed before any click that posts. stop unregisters before stopping the
        // server, so one test's subscriber does not receive another test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * The greenrobot EventBus of this package finds public methods named onEvent by reflection.
     * Only the latest event is kept.
     */
    public void onEvent(FilterTransactionListEvent event) {
        posted = event;
    }

    private TransactionFilterActivity open(int cardIndex) {
        Intent intent = new Intent(context, TransactionFilterActivity.class).putExtra("card_index", cardIndex);
        TransactionFilterActivity activity = Robolectric.buildActivity(TransactionFilterActivity.class, intent).setup().get();
        // The filter button is polled until enabled, so clicks meet a screen whose asynchronous
        // loading is done.
        waitFor(() -> activity.filter.isEnabled());
        return activity;
    }

    /**
     * Formats today minus the given days as yyyy-MM-dd, the form the event carries. For example,
     * daysAgo(0) is today and daysAgo(60) is sixty calendar days back.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
    }

    private static void click(TransactionFilterActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(TransactionFilterActivity activity, int button, String tag, int year, int month, int day) {
        click(activity, button);
        // The click only schedules the picker fragment, so pending transactions are run to make it
        // findable by its tag.
        activity.getFragmentManager().executePendingTransactions();
        // The picker's callback is driven directly with the fragment found by tag. The month is
        // zero-based, so month 0 comes back as 01 in the text.
        activity.onDateSet((DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag), year, month, day);
    }

    @Test
    public void aPresetPeriodEndsTodayOnTheCardTheListShowed() {
        TransactionFilterActivity activity = open(1);
        // The card index from the intent selects the same spinner position.
        assertEquals(1, activity.cards_spinner.getSelectedItemPosition());
        assertTrue(((RadioButton) activity.findViewById(R.id.period_30)).isChecked());

        click(activity, R.id.period_60);
        assertEquals(View.GONE, activity.findViewById(R.id.date_frame).getVisibility());
        click(activity, R.id.filter);

        assertEquals(daysAgo(60), posted.begin);
        assertEquals(daysAgo(0), posted.end);
        // Card position 1 posts the proxy ending 102, while position 0 posts the one ending 101.
        assertEquals("731512000102", posted.proxy);
        assertEquals(1, posted.cardIndex);
        assertTrue(activity.isFinishing());
        // The next opening shows the same choice.
        assertTrue(((RadioButton) open(0).findViewById(R.id.period_60)).isChecked());
    }

    @Test
    public void anotherPeriodTakesThePickedDatesOrTheLast30Days() {
        TransactionFilterActivity activity = open(0);
        // The custom-period choice reveals the date frame that the preset choices hide.
        click(activity, R.id.period_diffrent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date_frame).getVisibility());
        pick(activity, R.id.begin_date_button, "BeginDate", 2024, 0, 5);
        pick(activity, R.id.end_date_button, "EndDate", 2024, 1, 20);
        assertEquals("2024-01-05", activity.begin_date.getText().toString());
        click(activity, R.id.filter);

        assertEquals("2024-01-05", posted.begin);
        assertEquals("2024-02-20", posted.end);
        assertEquals("731512000101", posted.proxy);

        // Reopening keeps the custom choice and its date buttons. With no dates picked, the posted
        // period falls back to the last 30 days.
        activity = open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date_buttons).getVisibility());
        click(activity, R.id.filter);
        assertEquals(daysAgo(30), posted.begin);
        assertEquals(daysAgo(0), posted.end);
    }
}
