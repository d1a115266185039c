/*
 * Reads a recommended store's name, street, street number, city and county from the form, logs a
 * click analytics event, and passes the values with the activity's stored latitude and longitude
 * to sendStoreInfo.
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

import com.brisavik.sodexocard.Analytics.Analytics;

class LocationFormActivityListener implements View.OnClickListener {

    final LocationFormActivity activity;

    LocationFormActivityListener(LocationFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Analytics is initialized again on every click, before the event is sent.
        Analytics.initalize(activity.getApplicationContext());
        Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_RECOMANDA, Analytics.SCREEN_RECOMANDA_LOCATIE);

        String nume_magazin = activity.name.getText().toString();
        String strada = activity.street.getText().toString();
        String numar = activity.street_nr.getText().toString();
        String oras = activity.city.getText().toString();
        String judet = activity.county.getText().toString();

        // The argument order differs from the read order: city and county come first, then
        // latitude, longitude, name, street and number.
        activity.sendStoreInfo(oras, judet, activity.latitude, activity.longitude, nume_magazin, strada, numar);
    }
}
