/*
 * Thin static wrappers over OneSignal that link or unlink the device to an external user id and
 * set the "nl" tag to "true" or "false".
 */
package com.brisavik.sodexocard.Helpers;

import com.onesignal.OneSignal;

public class PushManager {

    public static void saveUID(String uid) {
        OneSignal.setExternalUserId(uid);
    }

    public static void removeUID() {
        OneSignal.removeExternalUserId();
    }

    /**
     * Subscribe to a newsletter tag
     *
     * @param subscribe true/false
     */
    public static void subscribeNewsletterTag(boolean subscribe) {
        OneSignal.sendTag("nl", String.valueOf(subscribe));
    }
}
