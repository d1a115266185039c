/*
 * Stores each widget's settings and last fetched values in one private preferences file, keyed by
 * a prefix joined to the widget id. Strings and the flag go through SharedPreferences directly,
 * while the chosen Card goes through ComplexPreferences under the same file name.
 * UpdateBalanceRequest writes the balance. The provider reads balance, total and flag to draw a
 * widget, the update service reads the card to pick which widgets to refresh, and onDeleted clears
 * an id's keys.
 */
package com.brisavik.sodexocard.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisavik.sodexocard.Helpers.ComplexPreferences;
import com.brisavik.sodexocard.Models.Card;

public class WidgetPersistance {
    /**
     * File name shared by both stores. Keys are prefix plus id; for example, the balance of widget
     * 7 lives under "account_balance7".
     */
    public static final String PREFS_NAME = "com.brisavik.sodexocard.widget.WidgetPersistance";
    public static final String PREF_ACCOUNT_BALANCE = "account_balance";
    public static final String PREF_ACCOUNT_TOTAL = "account_total";
    public static final String PREF_SELECTED_CARD = "selected_card";
    public static final String PREF_SHOW_ACCOUNT_BALANCE = "show_account_balance";
    private ComplexPreferences complexPreferences;
    private Context context;

    public WidgetPersistance(Context context) {
        this.context = context;
        this.complexPreferences = new ComplexPreferences(context, PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveAccountTotal(String total, int appWidgetId) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PREF_ACCOUNT_TOTAL + appWidgetId, total);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after it already sees the new value.
        prefsEditor.apply();
    }

    public void saveAccountBalance(String balance, int appWidgetId) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PREF_ACCOUNT_BALANCE + appWidgetId, balance);
        prefsEditor.apply();
    }

    public void saveWidgetCard(Card card, int appWidgetId) {
        // The literal key equals PREF_SELECTED_CARD, so the card and deletePrefs use the same key
        // name.
        this.complexPreferences.putObject("selected_card" + appWidgetId, card);
    }

    public void saveShowBalance(boolean showBalance, int appWidgetId) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("show_account_balance" + appWidgetId, showBalance);
        prefsEditor.apply();
    }

    public String getAccountTotal(int appWidgetId) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Empty string when nothing was saved for this id.
        String account_total = prefs.getString(PREF_ACCOUNT_TOTAL + appWidgetId, "");
        return account_total;
    }

    public String getAccountBalance(int appWidgetId) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String account_balance = prefs.getString(PREF_ACCOUNT_BALANCE + appWidgetId, "");
        return account_balance;
    }

    public Card getWidgetCard(int appWidgetId) {
        Card cardResult = this.complexPreferences.getObject("selected_card" + appWidgetId, Card.class);
        return cardResult;
    }

    public boolean getShowBalance(int appWidgetId) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so a widget with no saved flag shows the star icon instead of the
        // balance.
        boolean show_balance = prefs.getBoolean(PREF_SHOW_ACCOUNT_BALANCE + appWidgetId, false);
        return show_balance;
    }

    /**
     * Removes everything stored for that id: total, balance, card and show-balance flag.
     */
    public void deletePrefs(int appWidgetId) {
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(PREF_ACCOUNT_TOTAL + appWidgetId).remove(PREF_ACCOUNT_BALANCE + appWidgetId)
                .remove(PREF_SELECTED_CARD + appWidgetId).remove(PREF_SHOW_ACCOUNT_BALANCE + appWidgetId).apply();
    }
}
