package com.brisavik.sodexocard.Helpers.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackgroundLocationService extends Service {
    Intent intent;
    LocationSensor locationSensor;

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent("Location_Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new sensor is built on every start command; the one it replaces is stopped first, so
        // only one sends fixes and onDestroy stops it.
        if (locationSensor != null) {
            locationSensor.stopUpdatingLocation();
        }
        locationSensor = new LocationSensor(this);
        locationSensor.requestLocationUpdates();
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onStartCommand.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (locationSensor != null) {
            locationSensor.stopUpdatingLocation();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the runnable on a new plain thread right away and returns that thread, already
     * started.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }
}
