// Stand-in for Google Play services GCM: the scope of a GCM instance ID token.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
