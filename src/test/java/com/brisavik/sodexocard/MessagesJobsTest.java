package com.brisavik.sodexocard;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.MessageDetailsActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.MessageFragment;
import com.brisavik.sodexocard.Models.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inbox from the drawer: the list with its unread badge, the search, opening a message and
 * deleting one from its row or its own screen.
 */
public class MessagesJobsTest extends JobTest {

    /**
     * Set by openMessages. The badge and search helpers read them.
     */
    private TutorialActivity activity;
    private ListView drawer;

    /**
     * Signs in, opens the messages entry (drawer position 3) and settles, so the list has loaded.
     */
    private ListView openMessages(String email, String password) {
        signedIn(email, password);
        activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        drawer = (ListView) activity.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(3);
        ListView list = (ListView) waitForScreen(activity, MessageFragment.class).getView().findViewById(R.id.message_list);
        settle();
        return list;
    }

    /** The badge on the drawer's messages entry, "" when hidden. */
    private String badge() {
        TextView badge = (TextView) drawer.getAdapter().getView(3, null, drawer).findViewById(R.id.button2);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Each row's title, with "*" after an unread one (its gray background). */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean unread = ((ColorDrawable) row.findViewById(R.id.message_container).getBackground()).getColor()
                    == context.getResources().getColor(R.color.gray);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + (unread ? "*" : ""));
        }
        return rows;
    }

    private void search(String text) {
        View bar = activity.findViewById(R.id.top_bar_fragment_container);
        tap(bar, R.id.menu_search_button);
        type(bar, R.id.search_key, text);
        settle();
    }

    private Store.Message message(String id) {
        synchronized (server.store()) {
            for (Store.Message m : server.store().messages) {
                if (m.id.equals(id)) return m;
            }
            return null;
        }
    }

    @Test
    public void theListShowsNewestFirstWithTheUnreadCountAndFilters() {
        ListView list = openMessages("andrei.popescu@example.com", "Parola123");

        // This account has five messages, two of them unread.
        assertEquals("2", badge());
        assertEquals(Arrays.asList("Cardul a fost alimentat*", "Campanie noua: Toamna gustoasa*", "Cardul de vacanta",
                "Suma care expira", "Bine ai venit"), rows(list));
        // The search ignores case and matches titles: "CARD" finds the two titles starting
        // "Cardul".
        search("CARD");
        assertEquals(Arrays.asList("Cardul a fost alimentat*", "Cardul de vacanta"), rows(list));
        // The X button clears the filter and brings back all five.
        tap(activity.findViewById(R.id.top_bar_fragment_container), R.id.menu_x_button);
        assertEquals(5, rows(list).size());
    }

    @Test
    public void aMessageOpenedFromTheFilteredListIsMarkedReadAndTheSearchStillWorksAfter() {
        ListView list = openMessages("andrei.popescu@example.com", "Parola123");
        search("toamna");

        // Row 0 of the filtered list is message "2". It must open that message, not row 0 of the
        // full list.
        shadowOf(list).performItemClick(0);
        Activity details = startNext(activity);
        assertEquals("Campanie noua: Toamna gustoasa", ((TextView) details.findViewById(R.id.message_details_title)).getText().toString());
        // The server marks a message read with "1".
        waitFor(() -> "1".equals(message("2").read));
        tap(details.getWindow().getDecorView(), R.id.message_details_back);
        leaveAndReturn(activity);

        // On return the list is unfiltered again, and this message sits at row 1 without the
        // unread mark.
        assertEquals("Campanie noua: Toamna gustoasa", rows(list).get(1));
        assertEquals("1", badge());
        search("bine");
        assertEquals(Arrays.asList("Bine ai venit"), rows(list));
    }

    @Test
    public void aMessageDeletedFromItsRowOrItsScreenLeavesTheList() {
        ListView list = openMessages("andrei.popescu@example.com", "Parola123");

        // Row 0 is the unread message "1", so deleting it also drops the badge to 1.
        tap(list.getAdapter().getView(0, null, list), R.id.delete);
        waitFor(() -> rows(list).size() == 4);
        assertNull(message("1"));
        assertEquals("1", badge());

        shadowOf(list).performItemClick(0);
        Activity details = startNext(activity);
        assertEquals(MessageDetailsActivity.class, details.getClass());
        // The message is marked read before it is deleted, so the badge ends hidden.
        waitFor(() -> "1".equals(message("2").read));
        tap(details.getWindow().getDecorView(), R.id.message_details_delete);
        waitFor(() -> message("2") == null);
        leaveAndReturn(activity);

        assertEquals(Arrays.asList("Cardul de vacanta", "Suma care expira", "Bine ai venit"), rows(list));
        assertEquals("", badge());
    }

    @Test
    public void deletingEveryMessageFromItsRowEmptiesTheListAndHidesTheBadge() {
        ListView list = openMessages("andrei.popescu@example.com", "Parola123");

        // Deletes from the last row back to the first, so the next index still exists after each
        // row goes. Each step waits for the count before the next tap.
        for (int left = 4; left >= 0; left--) {
            final int count = left;
            tap(list.getAdapter().getView(left, null, list), R.id.delete);
            waitFor(() -> list.getCount() == count);
        }
        assertEquals("", badge());
        // The saved unread count is written as 0, not left missing; -1 is only the fallback.
        assertEquals(0, context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getInt(Constants.UNREAD_MESSAGES, -1));
    }

    @Test
    public void aSearchBeforeTheListHasLoadedLeavesNoErrorAndTheBarHearsNothingOnceLeft() {
        signedIn("andrei.popescu@example.com", "Parola123");
        activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        drawer = (ListView) activity.findViewById(R.id.left_drawer);
        MessageFragment shownMessages;
        // Holding the store's lock keeps the server from answering the list until after the search
        // has been typed.
        synchronized (server.store()) {
            // The server answers the list only after the search.
            shadowOf(drawer).performItemClick(3);
            shownMessages = waitForScreen(activity, MessageFragment.class);
            search("card");
        }
        ListView list = (ListView) shownMessages.getView().findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter() != null);
        // EventBus logs exceptions thrown in subscribers under its tag. Any logged throwable fails
        // here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventBus.TAG)) {
            assertNull(item.msg, item.throwable);
        }
        search("cardul");
        assertEquals(Arrays.asList("Cardul a fost alimentat*", "Cardul de vacanta"), rows(list));

        // Taken before leaving, because the top bar's fragment is replaced once the dashboard
        // shows. It must then no longer be registered for search events.
        Fragment topBar = activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container);
        shadowOf(drawer).performItemClick(1);
        waitForScreen(activity, DashboardFragment.class);
        assertFalse(EventBus.getDefault().isRegistered(topBar));
    }

    @Test
    public void openingAReadMessageLeavesTheUnreadCount() {
        ListView list = openMessages("andrei.popescu@example.com", "Parola123");

        // Row 2 is already read, so opening it leaves the count at 2.
        shadowOf(list).performItemClick(2);
        assertEquals("Cardul de vacanta", ((TextView) startNext(activity).findViewById(R.id.message_details_title)).getText().toString());
        assertEquals("2", badge());
    }

    @Test
    public void messagesGoneFromTheServerLeaveTheListAndTheUnreadCount() {
        ListView list = openMessages("andrei.popescu@example.com", "Parola123");
        synchronized (server.store()) {
            // Emptied on the server only. The list reloads when the activity comes back.
            server.store().messages.clear();
        }
        leaveAndReturn(activity);

        assertTrue(rows(list).isEmpty());
        assertEquals("", badge());
        assertEquals(0, context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getInt(Constants.UNREAD_MESSAGES, -1));
    }

    @Test
    public void anEmptyInboxShowsNoRowsAndAnEndedSessionLeadsToLogin() {
        // This account has no messages.
        ListView empty = openMessages("ion.georgescu@example.com", "Parola000");
        assertTrue(rows(empty).isEmpty());
        assertEquals("", badge());

        synchronized (server.store()) {
            server.store().sessions.clear();
        }
        // The reload on return meets the cleared session, so the app logs out to the login screen.
        leaveAndReturn(activity);

        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
    }
}
