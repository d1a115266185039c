/*
 * Sends events to Google Analytics through one static Tracker. initalize creates the tracker once
 * from the global_tracker XML configuration. sendEvent then sets the screen name on that tracker
 * and sends an event hit with the given category and action. Events sent before initalize has run
 * are dropped silently. The public string constants are the category, action and screen values
 * that callers pass in.
 */
package com.brisavik.sodexocard.Analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brisavik.sodexocard.R;

public class Analytics {
    public static String ACTION_ADAUGA_PIN = "Adauga pin pe harta";
    public static String ACTION_BACK_CONT_NOU = "Back-Cont nou";
    public static String ACTION_BLOCHEAZA = "blocheaza";
    public static String ACTION_CONFIRMA = "Confirma";
    public static String ACTION_CONT_NOU = "contul nou";
    public static String ACTION_DEBLOCHEAZA = "deblocheaza";
    public static String ACTION_FELICITARI_CONT_NOU_RETRIMIE = "Retrimite e-mailul de activare";
    public static String ACTION_LOGIN_CONT_NOU = "creeaza un cont nou Brisavik";
    public static String ACTION_LOGIN_LOGARE_AMPRENTA = "Logare cu amprenta";
    public static String ACTION_OFF = "OFF";
    public static String ACTION_ON = "ON";
    public static String ACTION_PASUL_URMATOR = "Pasul urmator";
    public static String ACTION_RECOMANDA = "Recomanda";
    public static String ACTION_RECOMANDA_LOCATIE = "Recomanda locatie";
    public static String ACTION_RETRIMITERE_EMAIL = "Retrimite e-mailul de activare";
    public static String ACTION_SCHIMBARE_ADRESA = "Schimba adresa de e-mail";
    public static String ACTION_X = "X";
    public static String CATEGORY_BLOCHEAZA_CARD = "Blocheaza card";
    public static String CATEGORY_CLICK = "CLICK";
    public static String CATEGORY_LOGAT_CU_AMPRENTA = "Login cu amprenta";
    public static String CATEGORY_LOGAT_IN_APP = "Tine-ma logat in aplicatie";
    public static String CATEGORY_NOTIFICARI = "Notificari";
    public static String SCREEN_CONTUL_MEU = "Contul meu";
    public static String SCREEN_EMAIL_NOU_LA_CONT_INACTIV = "E-mail nou la cont inactiv";
    public static String SCREEN_FELICITARI_CONT_NOU = "Felicitari Cont nou";
    public static String SCREEN_INREG_3 = "Inregistrare pas final";
    public static String SCREEN_INRG_1 = "Inregistrare pas 1";
    public static String SCREEN_INRG_2 = "Inregistrare pas 2";
    public static String SCREEN_INTRO = "Ecran intro";
    public static String SCREEN_LOGARE_CONT_INACTIV = "Logare cont inactiv";
    public static String SCREEN_LOGIN = "Ecran login";
    public static String SCREEN_RECOMANDA_LOCATIE = "Recomanda Locatie";
    public static String SCREEN_SETARI = "Setari aplicatie";
    public static String SCREEN_UNDE_POTI_PLATI = "Unde poti plati";
    /**
     * This tracker is created lazily and shared by every caller in the process.
     */
    private static Tracker tracker;

    /**
     * The private constructor stops instances being made, so all use goes through the static
     * members.
     */
    private Analytics() {
    }

    public static void initalize(Context context) {
        // Calling this more than once keeps the first tracker, so repeated calls do nothing.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        }
    }

    public static void sendEvent(String category, String action, String screenName) {
        // When the tracker is null, the event is discarded rather than throwing an exception.
        if (tracker != null) {
            // The screen name is set on the shared tracker, not on this single hit, so it also
            // applies to later hits that do not set their own.
            tracker.setScreenName(screenName);

            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }
}
