package com.brisavik.sodexocard;

import android.app.Application;
import android.content.Intent;

import com.brisavik.sodexocard.Gcm.RegistrationIntentService;
import com.brisavik.sodexocard.Helpers.NotificationOpenedHandler;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;

/**
 * Sets up, before any screen, what the app's classes expect to be ready: the saved language, the
 * server's address, the Facebook context, the OneSignal handler and the push registration token.
 * Without "keep me logged in", a new start of the app ends the stored session.
 */
public class BrisavikApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Applied before anything else reads resources, so strings loaded later follow the saved
        // language. With nothing saved, getLanguage gives "ro".
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));
        // Must run before any request, because getServiceGenerator builds its client from the
        // address read here.
        ServiceGenerator.init(this);
        FacebookSdk.sdkInitialize(this);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .init();
        // A missing flag counts as kept logged in.
        if (!getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE).getBoolean(Constants.KEEP_LOGGED_IN, true)) {
            SharedPreferencesHelper.logout(this);
        }
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
