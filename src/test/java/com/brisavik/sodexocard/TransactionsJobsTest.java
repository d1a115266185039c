/*
 * Robolectric tests that drive the app's transactions screen against a local test server and check
 * what it lists, filters, mails and downloads. Most tests start from openFromDrawer, which signs
 * in, opens the screen and waits for its first list, then read the screen back through rows, card
 * and text. Several tests change the server's store under its lock before or during a step, for
 * example holding back a card's currency so that card arrives late, and check the screen once the
 * store is put back. The permission, date-picker and download steps are driven by hand through
 * Robolectric shadows: answer plays the system's permission dialog, pick calls the picker's
 * callback, and a broadcast marks a download complete.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.TransactionFilterActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.TransactionsFragment;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Constants;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.Store;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transactions of a card, from the dashboard and the drawer; the filter and the search; the
 * e-mailed report and the PDF.
 */
public class TransactionsJobsTest extends JobTest {

    /**
     * The fixture user most tests sign in as; the report test also expects it as the mail's
     * recipient.
     */
    private static final String ANDREI = "andrei.popescu@example.com";

    /**
     * Local calendar date the given number of days back, in the same yyyy-MM-dd form the screen
     * prints, so daysAgo(0) is today and daysAgo(30) is the start of the default period.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
    }

    /** Waits for the list's call to the server to answer. */
    private View loaded(TutorialActivity activity) {
        // Both conditions are needed: the adapter keeps rows() off a null adapter, and the
        // progress view going to GONE marks the screen's call as answered.
        final View v = waitForScreen(activity, TransactionsFragment.class).getView();
        waitFor(() -> ((ListView) v.findViewById(R.id.transaction_list)).getAdapter() != null
                && v.findViewById(R.id.progress).getVisibility() == View.GONE);
        settle();
        return v;
    }

    /**
     * Shared start for the tests: the dashboard must show before the drawer entry is used, and the
     * returned activity already has the default card's 30-day list in.
     */
    private TutorialActivity openFromDrawer() {
        signedIn(ANDREI, "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        openDrawerEntry(activity, R.string.menu_transactions);
        loaded(activity);
        return activity;
    }

    /** The rows as the list draws them: shop, sum, date. */
    private static List<String> rows(View v) {
        // Each row is built fresh from the adapter with no recycled view, so the result follows
        // the adapter's data, not what is on screen; a row reads like "<shop> -38,50 LEI
        // 2024-05-01".
        ListView list = (ListView) v.findViewById(R.id.transaction_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.trans_shop) + " " + text(row, R.id.trans_sum) + " " + text(row, R.id.trans_date));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The selected spinner item is a Card, and its proxy is the card number the tests compare,
     * such as "731512000101".
     */
    private static String card(View v) {
        return ((Card) ((Spinner) v.findViewById(R.id.spinner)).getSelectedItem()).proxy;
    }

    private TransactionFilterActivity openFilter(TutorialActivity activity, View list) {
        // Tapping this container starts the filter activity; the filter button only becomes
        // enabled once the filter screen is ready, which is what openFilter waits for before
        // returning.
        tap(list, R.id.transactions_fragment_filtering_spinner_container);
        final TransactionFilterActivity filter = (TransactionFilterActivity) startNext(activity);
        waitFor(() -> filter.findViewById(R.id.filter).isEnabled());
        return filter;
    }

    /** Answers the storage permission dialog the top bar asked for, as the system does. */
    private void answer(TutorialActivity activity, boolean granted) {
        // Taking the request off the for-result list; the next line also takes it off the plain
        // list so later getNextStartedActivity calls meet only what the app starts afterwards.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request is on both of Robolectric's lists of started activities: it leaves both.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        if (granted) {
            // Granting on the application as well makes later permission checks by the app pass;
            // on a refusal nothing is granted, so both the result and the state say denied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The result carries the one requested name and one matching result, in the shape the
        // system's permission activity returns.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        settle();
    }

    private void pick(TransactionFilterActivity filter, int button, String tag, int year, int month, int day) {
        tap(filter.getWindow().getDecorView(), button);
        // The tap only queues the picker fragment; running pending transactions makes it findable
        // by its tag, and onDateSet is then called directly instead of working the dialog. Months
        // count from zero, so (2024, 1, 20) is 20 February.
        filter.getFragmentManager().executePendingTransactions();
        filter.onDateSet((DatePickerDialog) filter.getFragmentManager().findFragmentByTag(tag), year, month, day);
    }

    @Test
    public void theDrawerAndTheDashboardShowTheirCardsLast30Days() {
        signedIn(ANDREI, "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        openDrawerEntry(activity, R.string.menu_transactions);
        View v = loaded(activity);
        // The first card is selected by default and the period runs over the last 30 days; rows
        // come newest first, with credits shown with a plus sign.
        assertEquals("731512000101", card(v));
        assertEquals(daysAgo(30) + " - " + daysAgo(0), text(v, R.id.period));
        List<String> rows = rows(v);
        assertEquals(9, rows.size());
        assertEquals("Bistro Cismigiu -38,50 LEI " + daysAgo(1), rows.get(0));
        assertEquals("Delta Consult SRL +400,00 LEI " + daysAgo(5), rows.get(2));

        openDrawerEntry(activity, R.string.menu_dashboard);
        View dashboard = waitForScreen(activity, DashboardFragment.class).getView();
        final Spinner cards = (Spinner) dashboard.findViewById(R.id.spinner);
        waitFor(() -> cards.getCount() == 2);
        // Selecting the second card on the dashboard, so that all_trans opens the transactions
        // screen for it.
        cards.setSelection(1);
        settle();
        // The chosen card's details come after its list (the app asks again while the server
        // gives no currency): the spinner shows that card once they are in.
        Store.Detail detail;
        synchronized (server.store()) {
            detail = server.store().card("731512000102").Details.get(0);
            detail.Currency = null;
        }
        tap(dashboard, R.id.all_trans);
        v = waitForScreen(activity, TransactionsFragment.class).getView();
        final ListView list = (ListView) v.findViewById(R.id.transaction_list);
        waitFor(() -> list.getAdapter() != null);
        final Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
        // While the held-back details are missing, the spinner holds one card, yet the list is
        // already the chosen card's three rows.
        assertEquals(1, spinner.getCount());
        List<String> holiday = Arrays.asList("Hotel Feleacu -620,00 LEI " + daysAgo(6), "Agentia Carpati Tur -350,00 LEI " + daysAgo(9),
                "Delta Consult SRL +1450,00 LEI " + daysAgo(20));
        assertEquals(holiday, rows(v));
        synchronized (server.store()) {
            // Putting the currency back lets the app's next ask succeed; after that the second
            // card appears, becomes the selection and the same three rows stay.
            detail.Currency = "RON";
        }
        waitFor(() -> spinner.getCount() == 2);
        settle();
        assertEquals("731512000102", card(v));
        assertEquals(daysAgo(30) + " - " + daysAgo(0), text(v, R.id.period));
        assertEquals(holiday, rows(v));
    }

    /**
     * The transactions screen once both cards are in its spinner, the meal card's details having
     * come only after the holiday card's (which gets this card order).
     */
    private View bothCardsWithTheMealCardLate(TutorialActivity activity, int holidayOrder) {
        Store.Detail meal;
        synchronized (server.store()) {
            // The holiday card's card_order decides where the meal card is sorted in when its
            // details arrive late.
            server.store().card("731512000102").card_order = holidayOrder;
            meal = server.store().card("731512000101").Details.get(0);
            meal.Currency = null;
        }
        openDrawerEntry(activity, R.string.menu_transactions);
        View v = waitForScreen(activity, TransactionsFragment.class).getView();
        // Only the adapter is awaited here, not the progress view, so the currency is put back
        // while the first load may still be under way.
        waitFor(() -> ((ListView) v.findViewById(R.id.transaction_list)).getAdapter() != null);
        synchronized (server.store()) {
            meal.Currency = "RON";
        }
        waitFor(() -> ((Spinner) v.findViewById(R.id.spinner)).getCount() == 2);
        loaded(activity);
        return v;
    }

    @Test
    public void aPickedCardShowsItsOwnListWhenTheCardsCameOutOfOrder() {
        signedIn(ANDREI, "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        // Both cards share one card order, so the spinner keeps the order they came in.
        View v = bothCardsWithTheMealCardLate(activity, 1);
        // Moving to 1, back to 0 and to 1 again checks after each change that the list matches the
        // selected card: 9 rows for the meal card, 3 for the holiday card.
        for (int position : new int[]{1, 0, 1}) {
            ((Spinner) v.findViewById(R.id.spinner)).setSelection(position);
            loaded(activity);
            assertEquals(card(v).equals("731512000101") ? 9 : 3, rows(v).size());
        }
    }

    @Test
    public void theFirstCardSortedInLateShowsItsOwnList() {
        signedIn(ANDREI, "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        // The meal card, first in the card order, is sorted in under the selection.
        View v = bothCardsWithTheMealCardLate(activity, 2);
        // With the holiday card at order 2 the late meal card sorts in first and is the card both
        // selected and listed.
        assertEquals("731512000101", card(v));
        assertEquals(9, rows(v).size());
    }

    @Test
    public void searchingBeforeAnyListCameFindsNothingToFilter() {
        // A different user; the search runs straight after opening the screen, without waiting for
        // any list to load.
        signedIn("ion.georgescu@example.com", "Parola000");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        openDrawerEntry(activity, R.string.menu_transactions);
        View top = activity.findViewById(R.id.top_bar_fragment_container);
        tap(top, R.id.menu_search_button);
        type(top, R.id.menu_text, "bistro");
        tap(top, R.id.menu_x_button);
        // The screen's handler ran without failing (the event bus would only log it).
        assertTrue(ShadowLog.getLogsForTag(EventBus.TAG).stream().noneMatch(log -> log.throwable != null));
    }

    @Test
    public void theFilterShowsThePickedPeriodAndCardAndTheSearchNarrowsIt() {
        TutorialActivity activity = openFromDrawer();
        View v = shown(activity).getView();

        TransactionFilterActivity filter = openFilter(activity, v);
        // The 60-day period and the second card, applied together by the filter button.
        tap(filter.getWindow().getDecorView(), R.id.period_60);
        ((Spinner) filter.findViewById(R.id.cards_spinner)).setSelection(1);
        tap(filter.getWindow().getDecorView(), R.id.filter);
        loaded(activity);

        assertEquals("731512000102", card(v));
        assertEquals(daysAgo(60) + " - " + daysAgo(0), text(v, R.id.period));
        List<String> rows = rows(v);
        // Six rows over 60 days, oldest last: the final row is 48 days back.
        assertEquals(6, rows.size());
        assertEquals("Pensiunea Somes -460,00 LEI " + daysAgo(48), rows.get(5));

        View top = activity.findViewById(R.id.top_bar_fragment_container);
        tap(top, R.id.menu_search_button);
        // The upper-case query still matches, so the search ignores case; it keeps the last three
        // rows.
        type(top, R.id.menu_text, "PENSIUNEA");
        assertEquals(rows.subList(3, 6), rows(v));
        // By the type shown (Tranzacție anulată).
        type(top, R.id.menu_text, "anulat");
        assertEquals(Arrays.asList("Pensiunea Somes -480,00 LEI " + daysAgo(47)), rows(v));
        // Clearing the search brings back the whole unfiltered list.
        tap(top, R.id.menu_x_button);
        assertEquals(rows, rows(v));
    }

    @Test
    public void theReportIsMailedForTheShownPeriodOnceStorageIsAllowed() {
        TutorialActivity activity = openFromDrawer();
        View top = activity.findViewById(R.id.top_bar_fragment_container);

        tap(top, R.id.menu_email_button);
        // The mail button first asks for storage permission; only after it is granted does the
        // server record a mail.
        answer(activity, true);

        waitForPopUp(context.getString(R.string.success_email_transactions));
        synchronized (server.store()) {
            assertEquals(1, server.store().mails.size());
            Store.Mail mail = server.store().mails.get(0);
            assertEquals(ANDREI, mail.to);
            assertTrue(mail.subject, mail.subject.endsWith("731512000101 " + daysAgo(30) + " - " + daysAgo(0)));
            // One body line per listed transaction, written with a time, a dot decimal, RON and no
            // sign, unlike the list's "-38,50 LEI".
            assertEquals(9, mail.body.split("\n").length);
            assertTrue(mail.body.startsWith(daysAgo(1) + " 12:41:07 Bistro Cismigiu Purchase 38.50 RON"));
        }
    }

    @Test
    public void thePdfOfTheShownPeriodComesFromTheServerAndOpensWhenDownloaded() throws Exception {
        TutorialActivity activity = openFromDrawer();
        View top = activity.findViewById(R.id.top_bar_fragment_container);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

        tap(top, R.id.menu_download_button);
        // A refusal shows the permission error and starts no download; a second tap asks again.
        answer(activity, false);
        waitForPopUp(context.getString(R.string.error_no_permission_granted));
        assertEquals(0, downloads.getRequestCount());

        tap(top, R.id.menu_download_button);
        answer(activity, true);
        assertEquals(1, downloads.getRequestCount());
        // With one request made, its id is 0, the id the completion broadcast later has to carry.
        long id = downloads.getRequestCount() - 1;
        DownloadManager.Request request = downloads.getRequest(id);
        String address = shadowOf(request).getUri().toString();
        // The period goes into the address as start and end joined by an underscore.
        assertTrue(address, address.startsWith(context.getString(R.string.base_url) + "user_transactions_pdf?data="
                + daysAgo(30) + "_" + daysAgo(0) + "&"));

        // The host fetches the address into the file the request names, then reports it done.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("application/pdf", connection.getContentType());
        byte[] pdf;
        try (InputStream in = connection.getInputStream()) {
            pdf = in.readAllBytes();
        }
        // ISO-8859-1 maps every byte to one character, so the binary PDF can be searched as text
        // without decoding errors.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        assertTrue(text.contains("(Card 731512000101, " + daysAgo(30) + " - " + daysAgo(0) + ")"));
        assertTrue(text.contains("(" + daysAgo(1) + " 12:41:07  Bistro Cismigiu "));
        // A title, the card and period, a blank line, then the 9 transactions of the list.
        assertEquals(3 + 9, text.split("\\) Tj").length - 1);
        // The request's file in the Download folder of external storage, as on a phone (Robolectric
        // keeps its public folders elsewhere).
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/"
                + new File(shadowOf(request).getDestination().getPath()).getName());
        // The file is written where the app looks for it, and the broadcast with the request's id
        // tells the app it is done.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pdf);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is opened through the app's content provider, under its external_files path,
        // with read permission granted to the viewer.
        assertEquals("content://com.brisavik.sodexocard.provider/external_files/Download/" + file.getName(), open.getData().toString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void twoDownloadsAtOnceBothOpenWhenDone() {
        // Granting up front skips the dialog, so the two taps make requests 0 and 1 straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TutorialActivity activity = openFromDrawer();
        View top = activity.findViewById(R.id.top_bar_fragment_container);
        tap(top, R.id.menu_download_button);
        tap(top, R.id.menu_download_button);
        for (long id = 0; id < 2; id++) {
            // Each completion must open its own file: finishing download 0 must not drop download
            // 1.
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            settle();
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void aRangeTheServerRejectsLeavesNothingToMailOrDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TutorialActivity activity = openFromDrawer();
        View v = shown(activity).getView();
        TransactionFilterActivity filter = openFilter(activity, v);
        // A custom range whose begin, 20 February 2024, falls after its end, 5 January 2024, which
        // the server rejects.
        tap(filter.getWindow().getDecorView(), R.id.period_diffrent);
        pick(filter, R.id.begin_date_button, "BeginDate", 2024, 1, 20);
        pick(filter, R.id.end_date_button, "EndDate", 2024, 0, 5);
        tap(filter.getWindow().getDecorView(), R.id.filter);
        loaded(activity);

        waitForPopUp(context.getString(R.string.error_invalid_end_date));
        assertEquals(0, rows(v).size());
        // The rejected range leaves an empty list and shows the no-transactions text.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_no_transactions).getVisibility());

        View top = activity.findViewById(R.id.top_bar_fragment_container);
        // Resetting before each tap makes waitForPopUp look for a dialog shown after it, not the
        // earlier error.
        ShadowAlertDialog.reset();
        tap(top, R.id.menu_email_button);
        waitForPopUp(context.getString(R.string.download_no_transactions));
        ShadowAlertDialog.reset();
        tap(top, R.id.menu_download_button);
        waitForPopUp(context.getString(R.string.download_no_transactions));
        settle();
        // Neither the mail nor the download reaches the server or the download manager.
        assertEquals(0, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        synchronized (server.store()) {
            assertEquals(0, server.store().mails.size());
        }
    }

    @Test
    public void aSessionTheServerNoLongerKnowsTakesTheReportToTheLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TutorialActivity activity = openFromDrawer();
        synchronized (server.store()) {
            // Clearing the sessions makes the server forget the signed-in session, so the app's
            // next report call fails.
            server.store().sessions.clear();
        }

        tap(activity.findViewById(R.id.top_bar_fragment_container), R.id.menu_email_button);

        waitForScreen(activity, LoginPart1Fragment.class);
        // Sending the user to the login also removes the stored identifier from shared
        // preferences, and no mail is recorded.
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
        synchronized (server.store()) {
            assertEquals(0, server.store().mails.size());
        }
    }
}
