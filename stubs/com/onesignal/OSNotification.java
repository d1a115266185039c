// Stand-in for OneSignal 3.x: a received push.
package com.onesignal;

public class OSNotification {

    public final OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
