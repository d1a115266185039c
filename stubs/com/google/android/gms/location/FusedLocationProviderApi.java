// Stand-in for Google Play services location: the fused provider, done with Android's
// LocationManager. The request's priority picks the provider (high accuracy: gps; balanced and low
// power: network; no power: passive); updates stop when the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        final LocationManager manager = locationManager(client);
        final android.location.LocationListener androidListener = listener::onLocationChanged;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // LocationManager throws IllegalArgumentException when the device lacks this provider,
        // such as gps, which the fused provider never needs.
        manager.requestLocationUpdates(provider(request.getPriority()), request.getInterval(), 0, androidListener, looper);
        client.addDisconnectAction(() -> manager.removeUpdates(androidListener));
    }

    /** The newest fix any provider knows, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with LocationServices.API");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return LocationManager.GPS_PROVIDER;
            case LocationRequest.PRIORITY_NO_POWER:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }
}
