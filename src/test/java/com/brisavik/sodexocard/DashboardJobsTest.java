/*
 * Runs dashboard jobs from the launcher with a session stored by signedIn, against the local
 * server's fixture accounts. dashboard() relaunches TutorialActivity each time and waits for the
 * card area to settle. Relaunches also count as openings for the rating prompt. Dialog tests
 * locate the top dialog holding a given view through dialogWith. Results are read back from the
 * server store under its lock, as the server writes it from other threads. The tests cover card
 * details and expiring sums, blocking, the new-card PIN with CVV errors and lockout, rating,
 * liking a promotion and the chat URL.
 */
package com.brisavik.sodexocard;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brisavik.sodexocard.Activities.ChatActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.TransactionsFragment;
import com.brisavik.sodexocard.Models.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's jobs from the launcher with a stored session: each card's details, blocking the
 * card, the PIN of a new card, the rating prompt, liking a promotion and the chat.
 */
public class DashboardJobsTest extends JobTest {

    /**
     * Three fixture accounts. The first has an active card and a second, new card. The second's
     * first card is inactive and its second blocked. The third has no card.
     */
    private static final String ANDREI = "andrei.popescu@example.com", MARIA = "maria.ionescu@example.com", ION = "ion.georgescu@example.com";

    private TutorialActivity activity;

    /**
     * Signs in, launches a fresh activity, waits for the dashboard, then waits until either the
     * status text is filled or the card area is hidden. The hidden case covers the cardless
     * account.
     */
    private View dashboard(String email, String password) {
        signedIn(email, password);
        activity = launch();
        final View view = waitForScreen(activity, DashboardFragment.class).getView();
        // Both conditions are needed, or the cardless account would never satisfy the wait.
        waitFor(() -> text(view, R.id.text_status).length() > 0 || view.findViewById(R.id.card_info_wrapper).getVisibility() == View.GONE);
        settle();
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void select(View dashboard, int card) {
        ((Spinner) dashboard.findViewById(R.id.spinner)).setSelection(card);
        settle();
    }

    /**
     * The dialog on top once it holds the view.
     */
    private View dialogWith(final int id) {
        // Waits until the latest dialog is showing and holds the view. It returns the decor view,
        // so lookups search the whole dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void dashboardShowsEachCardAndOpensItsTransactions() {
        View view = dashboard(ANDREI, "Parola123");

        // Amounts use a comma for decimals. The balance reads RON, while purchases read LEI.
        assertEquals("357,50 RON", text(view, R.id.text_sold));
        assertEquals(context.getString(R.string.dashboard_card_status_active), text(view, R.id.text_status));
        assertEquals("Bistro Cismigiu", text(view, R.id.trans_shop));
        assertEquals("-38,50 LEI", text(view, R.id.trans_sum));
        // Fixture dates are relative to today, so expected dates are computed from now.
        assertEquals(LocalDate.now().minusDays(1).toString(), text(view, R.id.trans_date));
        String first = context.getString(R.string.dashboard_expiry, "45.10", LocalDate.now().plusDays(20).toString());
        assertEquals(first, text(view, R.id.text_expira));
        assertEquals(View.VISIBLE, view.findViewById(R.id.text_show_more).getVisibility());
        tap(view, R.id.expiry_wrapper);
        // Tapping the expiry area appends the second expiring sum on a new line after the first.
        assertEquals(first + "\n" + context.getString(R.string.dashboard_expiry, "312.40", LocalDate.now().plusDays(75).toString()),
                text(view, R.id.text_expira));
        assertEquals(7, ((RecyclerView) view.findViewById(R.id.view_pager_promo)).getAdapter().getItemCount());

        select(view, 1);
        assertEquals("1300,00 RON", text(view, R.id.text_sold));
        assertEquals("Hotel Feleacu", text(view, R.id.trans_shop));
        assertEquals(View.GONE, view.findViewById(R.id.text_show_more).getVisibility());

        View menu = activity.findViewById(R.id.top_bar_fragment_container).findViewById(R.id.menu_button);
        // The menu button shows the unread-message icon for this account.
        assertEquals(R.mipmap.menu_icon_unread_msg, shadowOf(menu.getBackground()).getCreatedFromResId());
        tap(view, R.id.all_trans);
        final View transactions = waitForScreen(activity, TransactionsFragment.class).getView();
        final ListView list = (ListView) transactions.findViewById(R.id.transaction_list);
        // The transactions list fills asynchronously, and its first row is the purchase of the
        // card chosen in the spinner.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Hotel Feleacu", text(list.getChildAt(0), R.id.trans_shop));
    }

    @Test
    public void aPurchaseWithoutItsCurrencyReadsLei() {
        synchronized (server.store()) {
            // With the currency removed, the purchase still reads LEI, as in the first test.
            server.store().transactions.get(0).BillingCurrency = null;
        }
        View view = dashboard(ANDREI, "Parola123");
        assertEquals("Bistro Cismigiu", text(view, R.id.trans_shop));
        assertEquals("-38,50 LEI", text(view, R.id.trans_sum));
    }

    @Test
    public void expiringSumAndCardlessAccountFollowTheServer() {
        synchronized (server.store()) {
            server.store().user(ANDREI).show_expiring = "true";
        }
        View view = dashboard(ANDREI, "Parola123");
        // With show_expiring set to the string "true", the expiry line becomes the sold1 text, the
        // balance, the sold2 text and the current year.
        assertEquals(context.getString(R.string.dashboard_sold1) + " 357,50 LEI  " + context.getString(R.string.dashboard_sold2)
                + LocalDate.now().getYear(), text(view, R.id.text_expira));
        assertEquals(View.GONE, view.findViewById(R.id.text_show_more).getVisibility());

        // A second dashboard call relaunches as the cardless account, whose card area is hidden.
        View cardless = dashboard(ION, "Parola000");
        assertEquals(View.GONE, cardless.findViewById(R.id.card_info_wrapper).getVisibility());
    }

    @Test
    public void statusButtonBlocksAndUnblocksTheCard() {
        View view = dashboard(ANDREI, "Parola123");

        // Each tap flips the card on the server: first to Blocked, then back to Active, with the
        // label and button text following.
        tap(view, R.id.btn_status);
        waitFor(() -> text(view, R.id.text_status).equals(context.getString(R.string.dashboard_card_status_locked)));
        assertEquals(context.getString(R.string.dashboard_btn_status_unlock), text(view, R.id.btn_status));
        synchronized (server.store()) {
            assertEquals("Blocked", server.store().card("731512000101").CardStatus);
        }

        tap(view, R.id.btn_status);
        waitFor(() -> text(view, R.id.text_status).equals(context.getString(R.string.dashboard_card_status_active)));
        synchronized (server.store()) {
            assertEquals("Active", server.store().card("731512000101").CardStatus);
        }
    }

    @Test
    public void inactiveCardHasNoButtonAndBlockedCardOffersUnblock() {
        View view = dashboard(MARIA, "Parola789");
        assertEquals(context.getString(R.string.dashboard_card_status_inactive), text(view, R.id.text_status));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_status_inactive).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_status).getVisibility());

        select(view, 1);
        assertEquals(context.getString(R.string.dashboard_card_status_locked), text(view, R.id.text_status));
        assertEquals(context.getString(R.string.dashboard_btn_status_unlock), text(view, R.id.btn_status));
    }

    @Test
    public void newCardGetsItsPinWithItsCvv() {
        dashboard(ANDREI, "Parola123");
        // The new card's dialog appears by itself. Its PIN button opens the CVV dialog for the
        // second card's proxy.
        tap(dialogWith(R.id.btn_get_pin), R.id.btn_get_pin);
        View cvv = dialogWith(R.id.edit_cvv);
        assertEquals("731512000102", text(cvv, R.id.saved_proxy));

        type(cvv, R.id.edit_cvv, "123");
        tap(cvv, R.id.btn_pin_pass);
        dialogWith(R.id.btn_pin_ok);
        synchronized (server.store()) {
            // A correct CVV clears the new flag and sends an SMS to the account's phone.
            assertEquals("0", server.store().card("731512000102").is_new);
            assertEquals("0722111222", server.store().sms.get(0).phone);
        }
    }

    @Test
    public void emptyAndWrongCvvAreAnsweredUntilThePinChangeLocks() {
        dashboard(ANDREI, "Parola123");
        tap(dialogWith(R.id.btn_get_pin), R.id.btn_get_pin);
        View dialog = dialogWith(R.id.edit_cvv);

        // Error texts come from the server's Romanian texts. An empty CVV gives the empty text,
        // two wrong ones give the invalid text, and the third gives the locked alert. The card
        // then stays new.
        assertEquals(server.store().texts.get("empty_cvv").get("ro"), sendCvv(dialog, ""));
        for (int i = 0; i < 2; i++) {
            assertEquals(server.store().texts.get("invalid_cvv").get("ro"), sendCvv(dialog, "999"));
        }
        sendCvv(dialog, "999");
        assertEquals(server.store().texts.get("card_locked").get("ro"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        synchronized (server.store()) {
            assertEquals("1", server.store().card("731512000102").is_new);
        }
    }

    /**
     * Sends the CVV and returns the error the field shows once the answer came.
     */
    private String sendCvv(View dialog, String cvv) {
        final ViewSwitcher loading = (ViewSwitcher) dialog.findViewById(R.id.loading_switcher);
        type(dialog, R.id.edit_cvv, cvv);
        tap(dialog, R.id.btn_pin_pass);
        // Child 0 of the switcher shows again once the answer arrives, which marks the field's
        // error as final.
        waitFor(() -> loading.getDisplayedChild() == 0);
        // String.valueOf turns a missing error into "null", which fails the comparison instead of
        // throwing.
        return String.valueOf(((EditText) dialog.findViewById(R.id.edit_cvv)).getError());
    }

    @Test
    public void thirdOpeningAsksForARatingAndSendsIt() {
        // The first two openings show no dialog, and the third asks for a rating.
        for (int opening = 1; opening < 3; opening++) {
            dashboard(ION, "Parola000");
            assertNull(ShadowDialog.getLatestDialog());
        }
        dashboard(ION, "Parola000");
        View rating = dialogWith(R.id.happy_switcher);
        // Continue stays disabled until a face is chosen. The happy face sends rating 3.
        assertFalse(rating.findViewById(R.id.btn_continue).isEnabled());
        tap(rating, R.id.happy_switcher);
        tap(rating, R.id.btn_continue);

        View confirm = dialogWith(R.id.btn_ok);
        assertEquals(context.getString(R.string.feedback_rate_us), text(confirm, R.id.feedback_message));
        synchronized (server.store()) {
            Map<String, String> sent = server.store().inbox.get(0);
            assertEquals("rating", sent.get("kind"));
            assertEquals("3", sent.get("rating"));
        }
        tap(confirm, R.id.btn_ok);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constants.STORE_URL, store.getDataString());
        // After a happy rating, the confirmation leads to the store URL and the stored open-after
        // count becomes 2.
        assertEquals(2, context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getInt(Constants.PREFS_OPEN_AFTER, 0));
    }

    @Test
    public void ratingIsAskedAgainOnlyAfterItsWaitAndTakesAComment() {
        // Open times 6 and open-after 1 with feedback given just now show no prompt. Moving the
        // feedback time to 31 days ago brings the prompt back.
        context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putInt(Constants.PREFS_OPEN_TIMES, 6)
                .putInt(Constants.PREFS_OPEN_AFTER, 1).putString(Constants.PREFS_FEEDBACK_TIME, stamp(0)).commit();
        dashboard(ION, "Parola000");
        assertNull(ShadowDialog.getLatestDialog());

        context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putString(Constants.PREFS_FEEDBACK_TIME, stamp(31)).commit();
        dashboard(ION, "Parola000");
        View rating = dialogWith(R.id.sad_switcher);
        tap(rating, R.id.sad_switcher);
        tap(rating, R.id.btn_continue);
        View message = dialogWith(R.id.edit_message);
        // The sad face asks for a comment, sent with rating 1.
        assertEquals(context.getString(R.string.feedback_message_desc_sad), text(message, R.id.feedback_message_desc));
        type(message, R.id.edit_message, "Se incarca greu");
        tap(message, R.id.btn_continue);

        assertEquals(context.getString(R.string.feedback_confirmation), text(dialogWith(R.id.btn_ok), R.id.feedback_message));
        synchronized (server.store()) {
            assertEquals("1", server.store().inbox.get(0).get("rating"));
            assertEquals("Se incarca greu", server.store().inbox.get(0).get("message"));
        }
    }

    @Test
    public void ratingAfterTheSessionEndedLogsOut() {
        // With two openings stored, this first launch is the third, so the prompt appears at once.
        context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putInt(Constants.PREFS_OPEN_TIMES, 2).commit();
        dashboard(ION, "Parola000");
        View rating = dialogWith(R.id.happy_switcher);
        synchronized (server.store()) {
            server.store().sessions.clear();
        }
        // Sending after the sessions were cleared logs out. Nothing reaches the inbox, and
        // open-after stays at 1.
        tap(rating, R.id.happy_switcher);
        tap(rating, R.id.btn_continue);

        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
        assertEquals(1, context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getInt(Constants.PREFS_OPEN_AFTER, 0));
        synchronized (server.store()) {
            assertTrue(server.store().inbox.isEmpty());
        }
    }

    @Test
    public void promotionFromTheDashboardIsLiked() {
        View view = dashboard(ION, "Parola000");
        RecyclerView strip = (RecyclerView) view.findViewById(R.id.view_pager_promo);
        strip.getChildAt(0).performClick();
        View details = dialogWith(R.id.btn_like);
        assertEquals("2 la 1", text(details, R.id.promotion_discount_title));

        tap(details, R.id.btn_like);
        waitFor(() -> {
            synchronized (server.store()) {
                // The like raises the first promotion's counter to 13 and records it in the
                // account's likes. The details dialog then closes.
                return server.store().promotion("1").counter == 13;
            }
        });
        synchronized (server.store()) {
            assertTrue(server.store().user(ION).likes.contains("1"));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chatOpensForTheAccountsCard() {
        View view = dashboard(ANDREI, "Parola123");
        // The chat URL is built from the stored proxy, so the test waits until the dashboard has
        // saved it.
        waitFor(() -> context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.PROXY, null) != null);
        tap(view, R.id.chat_button);

        ChatActivity chat = (ChatActivity) startNext(activity);
        // The chat URL is formatted with the first card's proxy, passed as url_key and loaded in
        // the WebView.
        String url = context.getString(R.string.chat_url, "731512000101");
        assertEquals(url, chat.getIntent().getStringExtra("url_key"));
        assertEquals(url, shadowOf((WebView) chat.findViewById(R.id.chat_web_view)).getLastLoadedUrl());
    }

    private static String stamp(int daysAgo) {
        // The long literal keeps the product from overflowing int. For example, 31 × 86400000 is
        // 2678400000, above Integer.MAX_VALUE.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }
}
