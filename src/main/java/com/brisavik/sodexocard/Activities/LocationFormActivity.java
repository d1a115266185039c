/*
 * Sends a store suggestion. onCreate takes the coordinates from the intent and wires the send
 * button to LocationFormActivityListener and the quit button to finish. sendStoreInfo builds a
 * SubmitStoreRequest, signs its seven values as strings and posts them with submit_store on a new
 * thread while a loading dialog shows. Its observer keeps the response's messages in activity
 * fields and, when the call completes, either opens TutorialActivity with action "map" or marks
 * the one field the server reported empty, falling back to a popup with the server's text.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Requests.SubmitStoreRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.SubmitStoreResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * "Recommend a store": the person types a store's name and address; submit_store sends it with the
 * coordinates the map handed over, and the map then thanks them (TutorialActivity, action "map").
 */
public class LocationFormActivity extends AppCompatActivity {

    EditText name, street, street_nr, city, county;
    /**
     * Both default to 0.0 when the intent carries no coordinates, and are then sent as 0.0.
     */
    double latitude, longitude;
    /**
     * Written in onNext and read in onCompleted of the submit_store observer.
     */
    String message, userMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_form);

        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);

        name = findViewById(R.id.location_form_name);
        street = findViewById(R.id.location_form_street);
        street_nr = findViewById(R.id.location_form_street_nr);
        city = findViewById(R.id.location_form_city);
        county = findViewById(R.id.location_form_county);

        findViewById(R.id.location_form_send).setOnClickListener(new LocationFormActivityListener(this));
        findViewById(R.id.location_form_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The values that are signed and sent are read back through the request's getters, so both use
     * whatever SubmitStoreRequest stores for each field.
     */
    void sendStoreInfo(String oras, String judet, double lat, double lng, String nume_magazin, String strada, String numar) {
        SubmitStoreRequest request = new SubmitStoreRequest(oras, judet, lat, lng, nume_magazin, strada, numar);
        // Coordinates are signed as String.valueOf text, e.g. 44.5 becomes "44.5" and a missing
        // coordinate "0.0", while the call itself passes them as doubles.
        String signature = Encryptor.encrypt(Encryptor.createKeys("city", "county", "lat", "lng", "name", "street", "street_nr"),
                Encryptor.createValues(request.getCity(), request.getCounty(), String.valueOf(request.getLat()),
                        String.valueOf(request.getLng()), request.getName(), request.getStreet(), request.getStreet_nr()));

        // Shown after signing and just before the call; both onCompleted and onError hide it
        // again.
        LoadingDialog.getInstance().show(this);
        ServiceGenerator.getServiceGenerator().getApiService()
                .submit_store(request.getCity(), request.getCounty(), request.getLat(), request.getLng(),
                        request.getName(), request.getStreet(), request.getStreet_nr(), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitStoreResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        // The server returns one message per call, so at most one field gets an
                        // error each time; relies on onNext having set message, as a null String
                        // would throw here.
                        switch (message) {
                            case ServerResponses.SUCCES:
                                Intent intent = new Intent(LocationFormActivity.this, TutorialActivity.class);
                                intent.putExtra("action", "map");
                                startActivity(intent);
                                // Finishing means Back from the tutorial screen does not return to
                                // the filled-in form.
                                finish();
                                break;
                            case ServerResponses.EMPTY_NAME:
                                name.setError(getString(R.string.error_required_field));
                                break;
                            case ServerResponses.EMPTY_STREET:
                                street.setError(getString(R.string.error_required_field));
                                break;
                            case ServerResponses.EMPTY_STREET_NR:
                                street_nr.setError(getString(R.string.error_required_field));
                                break;
                            case ServerResponses.EMPTY_CITY:
                                city.setError(getString(R.string.error_required_field));
                                break;
                            case ServerResponses.EMPTY_COUNTY:
                                county.setError(getString(R.string.error_required_field));
                                break;
                            default:
                                // Any message not listed above shows the server's text for the
                                // person.
                                ServerResponses.showPopUp(LocationFormActivity.this, "", userMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted does not follow an error, so the dialog is hidden here too.
                        LoadingDialog.getInstance().hide();
                        ServerResponses.showPopUp(LocationFormActivity.this, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(SubmitStoreResponse response) {
                        // Stored on the activity so onCompleted, which receives no arguments, can
                        // branch on it.
                        message = response.getMessage();
                        userMessage = response.getUserMessage();
                    }
                });
    }
}
