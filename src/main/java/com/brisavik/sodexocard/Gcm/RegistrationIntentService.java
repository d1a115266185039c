package com.brisavik.sodexocard.Gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.brisavik.sodexocard.R;

import java.io.IOException;

/**
 * Gets a GCM token, stores it and subscribes it to topics, then reports completion by local
 * broadcast.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Each entry is subscribed as "/topics/" + name, so "global" becomes "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any failure is only logged; a failed getToken skips both saving and subscribing.
        try {

            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token received");

            //Save the app token locally.
            saveToken(token);

            //Subscribe to topics.
            //Will register this app to a specific topic
            subscribeTopics(token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }

        // Sent after success and after failure alike, so receivers cannot tell from it whether a
        // token was saved.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    /**
     * Save the GCM app token.
     *
     * @param token not null.
     */
    private void saveToken(String token) {

        // This must be the same "shared_preferences" file that MyGcmListenerService reads.
        SharedPreferences sharedPreferences = getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(QuickstartPreferences.REG_ID_TOKEN, token);
        // commit writes synchronously, which is acceptable on the IntentService worker thread.
        editor.commit();

    }

    /**
     * Subscribe to any GCM topics.
     * Uses only one topic (public - for all).
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {

        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }

    }

}
