/*
 * Handles taps on OneSignal notifications. When the payload has both a non-empty title and body,
 * it opens TutorialActivity with them as the title_notif and message_notif extras. Otherwise the
 * tap is only logged.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.brisavik.sodexocard.Activities.TutorialActivity;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    public static final String TAG = NotificationOpenedHandler.class.getSimpleName();

    private Context context;

    public NotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        String title = result.notification.payload.title;
        String message = result.notification.payload.body;

        Log.d(TAG, "title: " + title + "message: " + message);

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            Intent intent = new Intent(context, TutorialActivity.class);
            // NEW_TASK lets the stored Context start an activity even when it is not an Activity.
            // CLEAR_TOP brings an existing TutorialActivity in the task forward by clearing the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("message_notif", message);
            intent.putExtra("title_notif", title);
            context.startActivity(intent);
        }
    }
}
