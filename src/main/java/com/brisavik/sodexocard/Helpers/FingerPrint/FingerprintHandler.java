/*
 * Receives fingerprint authentication callbacks. startAuth asks FingerprintManager to authenticate
 * with the given CryptoObject. Each outcome shows a long Toast and sends the same Analytics event.
 * Only success posts FingerPrintAuthSuccessfulEvent on the default EventBus, and subscribers learn
 * of the result that way.
 */
package com.brisavik.sodexocard.Helpers.FingerPrint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.brisavik.sodexocard.Analytics.Analytics;

import de.greenrobot.event.EventBus;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback
{
    private Context appContext;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context context)
    {
        this.appContext = context;

        // Analytics is initialised here because every callback below sends an event.
        Analytics.initalize(context);
    }

    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject)
    {

        // A fresh CancellationSignal is made for each attempt, even when the permission check
        // below returns early.
        cancellationSignal = new CancellationSignal();

        // Without USE_FINGERPRINT granted, no authentication starts, so no callback or Toast
        // follows.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        if (manager != null)
            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Errors, help hints, rejected fingers and success each log the identical Analytics event;
     * only the Toast text differs.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        Toast.makeText(appContext,
                "Authentication error\n" + errString,
                Toast.LENGTH_LONG).show();

        Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_LOGIN_LOGARE_AMPRENTA, Analytics.SCREEN_LOGIN);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        Toast.makeText(appContext,
                "Authentication help\n" + helpString,
                Toast.LENGTH_LONG).show();

        Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_LOGIN_LOGARE_AMPRENTA, Analytics.SCREEN_LOGIN);
    }

    /**
     * Called for a finger that is read but not recognised; unlike onAuthenticationError, the
     * attempt can go on.
     */
    @Override
    public void onAuthenticationFailed()
    {
        Toast.makeText(appContext,
                "Authentication failed.",
                Toast.LENGTH_LONG).show();

        Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_LOGIN_LOGARE_AMPRENTA, Analytics.SCREEN_LOGIN);
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result)
    {
        Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_LOGIN_LOGARE_AMPRENTA, Analytics.SCREEN_LOGIN);

        Toast.makeText(appContext,
                "Authentication succeeded.",
                Toast.LENGTH_LONG).show();

        // The AuthenticationResult is not passed on; the event only signals that authentication
        // succeeded.
        EventBus.getDefault().post(new FingerPrintAuthSuccessfulEvent());
    }
}
