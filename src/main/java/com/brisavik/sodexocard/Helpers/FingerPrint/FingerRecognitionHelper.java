/*
 * Decides whether fingerprint login can run on the device and, when it can, starts it. The
 * constructor fetches the keyguard and fingerprint services. Unless the state is one of the two
 * unsupported values, it then builds a FingerCryptoHelper and, if its cipher initialises, a
 * CryptoObject and a FingerprintHandler. startAuthentification hands the manager and CryptoObject
 * to that handler, and does nothing when the setup failed.
 */
package com.brisavik.sodexocard.Helpers.FingerPrint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerRecognitionHelper
{
    public static final String TAG = "FingerManager";
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private Context context;
    private FingerCryptoHelper fingerCrytoHelper;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintHandler helper;

    public FingerRecognitionHelper(Context context)
    {
        this.context = context;
        // Must run before getFingerRecognitionState, which reads the two managers it sets.
        init();

        // Other states, such as no enrolled fingers or a missing permission, still build the
        // crypto objects; only NotSupportedApi and NotSupportedPhone skip them.
        if (getFingerRecognitionState() != FingerRecognitionState.NotSupportedApi && getFingerRecognitionState() != FingerRecognitionState.NotSupportedPhone)
        {
            fingerCrytoHelper = new FingerCryptoHelper();
            if (fingerCrytoHelper.cipherInit())
            {
                cryptoObject = new FingerprintManager.CryptoObject(fingerCrytoHelper.getCipher());
                helper = new FingerprintHandler(context);
            }
        }
    }

    /**
     * NoClassDefFoundError is swallowed, so a platform without FingerprintManager leaves the
     * managers null, and getFingerRecognitionState reports that as NotSupportedApi.
     */
    private void init()
    {
        try
        {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
        catch (NoClassDefFoundError e)
        {
        }
    }

    public void startAuthentification()
    {
        if (helper != null)
            helper.startAuth(fingerprintManager, cryptoObject);
    }

    /**
     * The first failing check decides the result, in this order: the services, API level 23,
     * hardware, secure lock screen, enrolled fingers. A SecurityException from these calls maps to
     * PermissionNotEnabledFinger. For example, a phone with a sensor and a PIN but no enrolled
     * finger returns SupportedButHasNoFingersRegistered.
     */
    public FingerRecognitionState getFingerRecognitionState()
    {
        if (fingerprintManager == null || keyguardManager == null)
        {
            return FingerRecognitionState.NotSupportedApi;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return FingerRecognitionState.NotSupportedApi;
        }

        try
        {
            if (!fingerprintManager.isHardwareDetected())
            {
                return FingerRecognitionState.NotSupportedPhone;
            }
        }
        catch (SecurityException e)
        {
            return FingerRecognitionState.PermissionNotEnabledFinger;
        }

        try
        {
            if (!keyguardManager.isKeyguardSecure())
            {
                return FingerRecognitionState.NotEnabledLockScreenSecurity;
            }

            if (!fingerprintManager.hasEnrolledFingerprints())
            {
                return FingerRecognitionState.SupportedButHasNoFingersRegistered;
            }
        }
        catch (SecurityException e)
        {
            return FingerRecognitionState.PermissionNotEnabledFinger;
        }


        return FingerRecognitionState.FullySupported;
    }

    public enum FingerRecognitionState
    {
        NotSupportedApi,
        NotSupportedPhone,
        NotEnabledLockScreenSecurity,
        PermissionNotEnabledFinger,
        SupportedButHasNoFingersRegistered,
        FullySupported
    }
}
