/*
 * Unit checks of model and helper rules on objects built from JSON with Gson or by constructor,
 * run under Robolectric so the models get a real Context. Assertions that depend on language first
 * switch the locale through LocaleHelper, since transaction types and amounts are read through
 * that context.
 */
package com.brisavik.sodexocard;

import android.content.Context;

import com.brisavik.sodexocard.Helpers.DateHelper;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Message;
import com.brisavik.sodexocard.Models.Transaction;
import com.brisavik.sodexocard.Models.UserCardDetails;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The card, transaction, message and date rules the dashboard, transactions and messages rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * Changes the locale on the shared application context; the change lasts for every later call
     * in the same test.
     */
    private void language(String language) {
        LocaleHelper.setLocale(context, language);
    }

    @Test
    public void transactionTypeAndAmountFollowTheLanguage() {
        Transaction transaction = gson.fromJson("{\"Description\":\"Corporate NOPF TopUp\",\"TransAmt\":\"1.50\",\"TransAmt_RO\":\"1,50\"}", Transaction.class);
        // A description with no known mapping gives an empty type, shown below.
        Transaction unknown = gson.fromJson("{\"Description\":\"Fee\"}", Transaction.class);

        language("en");
        assertEquals("Card top-up", transaction.getTransactionType(context));
        assertEquals("", unknown.getTransactionType(context));
        // Amounts are taken from the field for the current language: TransAmt in English ("1.50"),
        // TransAmt_RO in Romanian ("1,50").
        assertEquals("1.50", transaction.getTransactionAmount(context));
        language("ro");
        assertEquals("1,50", transaction.getTransactionAmount(context));
    }

    @Test
    public void balanceIsTheSumOfBothAmountsOrZero() {
        UserCardDetails first = gson.fromJson("{\"Amount\":\"10.25\"}", UserCardDetails.class);
        UserCardDetails second = gson.fromJson("{\"Amount\":\"2.50\"}", UserCardDetails.class);
        UserCardDetails missing = gson.fromJson("{}", UserCardDetails.class);

        language("en");
        // 10.25 + 2.50 = 12.75. The comma is replaced so the check holds whichever decimal mark
        // the formatter uses.
        assertEquals("12.75", first.accountSum(context, second).replace(',', '.'));
        // With either amount missing the sum is zero, "0.00" in English and "0,00" in Romanian,
        // whichever object is the receiver.
        assertEquals("0.00", first.accountSum(context, missing));
        language("ro");
        assertEquals("0,00", missing.accountSum(context, first));
    }

    @Test
    public void cardsSortByOrderAndMessagesNewestFirst() {
        Card second = new Card(null, "c", "222", "Active", "gusto_pass", 2, null, "");
        // The two cards differ in proxy, type and the integer argument; the one with 1 sorts first
        // although it was added second.
        Card first = new Card(null, "c", "111", "Active", "turist_pass", 1, null, "");
        List<Card> cards = new ArrayList<>(Arrays.asList(second, first));
        Collections.sort(cards);
        assertEquals("111", cards.get(0).proxy);

        Message old = gson.fromJson("{\"id\":\"1\",\"timestamp\":\"2020-01-01 10:00:00\"}", Message.class);
        Message recent = gson.fromJson("{\"id\":\"2\",\"timestamp\":\"2020-02-01 10:00:00\"}", Message.class);
        List<Message> messages = new ArrayList<>(Arrays.asList(old, recent));
        // Messages sort newest first: the February timestamp ends up ahead of the January one.
        Collections.sort(messages);
        assertEquals(recent, messages.get(0));
    }

    @Test
    public void dateDifferenceCountsWhole30DayPeriods() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // 65 days back gives 2 whole 30-day periods (60 ≤ 65 < 90). An unparseable string gives 0.
        String daysAgo65 = format.format(new Date(System.currentTimeMillis() - 65L * 24 * 60 * 60 * 1000));

        assertEquals(2, DateHelper.dateDifference(daysAgo65));
        assertEquals(0, DateHelper.dateDifference("not a date"));
    }
}
