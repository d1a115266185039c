/*
 * Connects to Google Play services' fused location provider, asks for low-power fixes about every
 * fifteen minutes, and uploads each fix to the web service together with the stored identifier and
 * a hash built by Encryptor. The constructor only builds the GoogleApiClient.
 * requestLocationUpdates connects it, and the connection callback onConnected is where the
 * LocationRequest is made and updates are registered. Each onLocationChanged then calls
 * sendLocation, which runs the request on a new thread and logs errors on the main thread.
 * stopUpdatingLocation disconnects the client.
 */
package com.brisavik.sodexocard.Helpers.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocationSensor implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Used to build the client, to get the LocationManager and to read shared preferences; a
     * Service can pass itself.
     */
    Context context = null;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Set from getLastLocation right after updates are registered, and replaced by each fix passed
     * to onLocationChanged.
     */
    private Location lastLocation;

    public LocationSensor(Context context) {
        this.context = context;

        buildGoogleApiClient();
    }

    /**
     * Registers this object as both connection callback and failure listener, so onConnected or
     * onConnectionFailed runs after connect.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void checkIfLocationIsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onConnected(Bundle bundle) {
        checkIfLocationIsEnabled();

        locationRequest = LocationRequest.create();
        int PRIORITY_LOW_POWER = 104;
        locationRequest.setPriority(PRIORITY_LOW_POWER);
        // 60000 * 15 = 900000 ms, so an update is requested every fifteen minutes.
        locationRequest.setInterval(60000 * 15);
        try {
            // Both calls throw SecurityException when the app lacks location permission. In that
            // case only a debug line is logged and no updates are registered.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        catch (SecurityException e) {
            Log.d("Location exception", "Security");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("TAG", "Conection failed: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("Location", "Location: " + location.getLatitude() + " " + location.getLongitude());
        lastLocation = location;

        // Every fix is uploaded at once; nothing here limits how often sendLocation runs beyond
        // the request interval.
        sendLocation(location);
    }

    public void requestLocationUpdates() {
        // connect returns at once; the work continues in onConnected or in onConnectionFailed.
        googleApiClient.connect();
    }

    public void stopUpdatingLocation() {
        googleApiClient.disconnect();
    }

    private void sendLocation(final Location location) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final String identificator = prefs.getString(Constants.IDENTIFICATOR, null);
        // Without a stored identifier the fix is dropped, not queued for later.
        if (identificator == null) {
            return;
        }

        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();

        // Keys and values are listed in the same order (hash, lat, lng) so Encryptor pairs them.
        // The identifier is the value sent under the "hash" key.
        String keys = Encryptor.createKeys("hash", "lat", "lng");
        String values = Encryptor.createValues(
                identificator,
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()));

        String hash = Encryptor.encrypt(keys, values);

        // The call runs on a new thread and its result is handled on the main thread; responses
        // are ignored and errors are only logged.
        service.sendLocation(identificator, location.getLatitude(), location.getLongitude(), hash)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   Log.e("details", e.toString());
                               }

                               @Override
                               public void onNext(BaseResponse baseResponse) {
                               }
                           }
                );
    }
}
