/*
 * Holds the broadcast action and preference key names shared by the GCM registration code.
 */
package com.brisavik.sodexocard.Gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REG_ID_TOKEN = "regIdToken";

}
