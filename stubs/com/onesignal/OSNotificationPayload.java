// Stand-in for OneSignal 3.x: the title and body of a push.
package com.onesignal;

public class OSNotificationPayload {

    public final String title;
    public final String body;

    OSNotificationPayload(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
