// Stand-in for the Facebook SDK (a sign-in and sharing service): keeps the application context it
// is initialised with and hands it back.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    public static synchronized Context getApplicationContext() {
        // The real SDK throws FacebookSdkNotInitializedException here instead.
        if (applicationContext == null) {
            throw new IllegalStateException("FacebookSdk.sdkInitialize has not been called");
        }
        return applicationContext;
    }
}
