package com.brisavik.sodexocard;

import android.app.Application;

import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

/**
 * Sets up, before any screen, what the app's classes expect to be ready.
 */
public class BrisavikApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceGenerator.init(this);
    }
}
