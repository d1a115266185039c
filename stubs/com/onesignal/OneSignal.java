// Stand-in for OneSignal 3.x (a push service): keeps the opened-notification handler, the external
// user id and the tags it is given, readable back; openNotification stands for the user opening a push.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class OneSignal {

    public interface NotificationOpenedHandler {

        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationOpenedHandler openedHandler;
    private static String externalUserId;
    private static final Map<String, String> tags = new HashMap<>();

    private OneSignal() {
    }

    /**
     * The context is ignored and nothing registers with OneSignal's servers; init only stores the
     * handler.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static synchronized void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static synchronized void removeExternalUserId() {
        externalUserId = null;
    }

    public static synchronized String getExternalUserId() {
        return externalUserId;
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    /** The user opens a push with this title and body: the registered handler is told, if any. */
    public static void openNotification(String title, String body) {
        NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = openedHandler;
        }
        if (handler != null) {
            handler.notificationOpened(new OSNotificationOpenResult(new OSNotification(new OSNotificationPayload(title, body))));
        }
    }

    public static final class Builder {

        private NotificationOpenedHandler handler;

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                openedHandler = handler;
            }
        }
    }
}
