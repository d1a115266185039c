// Stand-in for Google Play services GCM (a push service): topic subscriptions are only logged.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {

    private static final GcmPubSub INSTANCE = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        // Play services throws IllegalArgumentException for a topic not of the form /topics/name;
        // this stub accepts any.
        Log.d("GcmPubSub", "subscribed to " + topic);
    }
}
