/*
 * Turns incoming GCM push messages into a single system notification. Tapping the notification
 * opens a screen chosen by the push's numeric id. onMessageReceived reads the message and id from
 * the data bundle and checks the show_notif flag in the shared_preferences file. It calls
 * sendNotification only for ids other than "0". sendNotification builds the notification, maps the
 * id to a target activity and extras, wraps that in a back stack through TaskStackBuilder, and
 * posts it under a fixed notification id.
 */
package com.brisavik.sodexocard.Gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.brisavik.sodexocard.Activities.AccountAdministrationActivity;
import com.brisavik.sodexocard.Activities.MessageDetailsActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.R;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Missing keys fall back to an empty message and the id "0", and "0" later suppresses the
        // notification.
        String message = (data.containsKey("message")) ? data.getString("message") : "";
        String id = (data.containsKey("id")) ? data.getString("id") : "0";


        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        SharedPreferences sharedPreferences = getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

        // The show_notif flag defaults to true when it was never saved, so notifications appear
        // until it is set to false. The inner if is the only statement this if guards.
        if(sharedPreferences.getBoolean("show_notif", true))
        if(id != null && !id.equals("0")){
            sendNotification(message, id);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String id) {


        // The id must be a decimal integer string, because Integer.valueOf parses it. For example,
        // "3" gives 3, which the switch below routes to AccountAdministrationActivity.
        int unique_id = (id != null) ? Integer.valueOf(id) : 0;


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The large icon is the app icon decoded from resources, and the color below tints the
        // small icon.
        Bitmap largeIconBitmap = BitmapFactoryInstrumentation.decodeResource(this.getResources(), R.mipmap.brisavik_app_icon);

        int color = ContextCompat.getColor(this.getApplicationContext(), R.color.brisavik_blue);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.star_notification)
                .setLargeIcon(largeIconBitmap)
                .setColor(color)
                .setContentTitle("Brisavik")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);


            Intent intent;
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Ids 1, 2, 4 and 6 open TutorialActivity with a "notification" extra of 1, 4, 2 and 5
            // respectively, so id 2 yields extra 4. Ids 3 and 5 also register the target's parent
            // activities for back navigation.
            switch(unique_id){
                case 1: {
                    intent = new Intent(this, TutorialActivity.class);
                    intent.putExtra("notification", 1);
                    break;
                }
                case 2: {
                    intent = new Intent(this, TutorialActivity.class);
                    intent.putExtra("notification", 4);
                    break;
                }
                case 3: {
                    intent = new Intent(this, AccountAdministrationActivity.class);
                    stackBuilder.addParentStack(AccountAdministrationActivity.class);
                    break;
                }
                case 4:{
                    intent = new Intent(this, TutorialActivity.class);
                    intent.putExtra("notification", 2);
                    break;
                }
                case 5:{
                    intent = new Intent(this, MessageDetailsActivity.class);
                    stackBuilder.addParentStack(MessageDetailsActivity.class);
                    break;
                }
                case 6:{
                    intent = new Intent(this, TutorialActivity.class);
                    intent.putExtra("notification", 5);
                    break;
                }
                // Id 5 and any id outside 1 to 6 open MessageDetailsActivity with only the message extra.
                default:
                    intent = new Intent(this, MessageDetailsActivity.class);
                    break;
            }

            // Every branch, including default, receives the message text under message_notif.
            intent.putExtra("message_notif", message);
            // NEW_TASK lets the activity start from the service context. CLEAR_TOP reuses an
            // existing instance of the target in the task and closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            stackBuilder.addNextIntent(intent); // Adds back stack
            // Request code 0 is shared by every notification, and FLAG_ONE_SHOT means the intent
            // can fire only once; FLAG_CANCEL_CURRENT drops the previous push's intent for this one.
            PendingIntent contentIntent = stackBuilder.getPendingIntent(
                    0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Using the same notification id each time replaces any notification still shown from an
        // earlier push.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
