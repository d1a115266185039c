/*
 * Manages two AES keys in the Android Keystore. The instance side generates a key that needs user
 * authentication. cipherInit then builds a CBC/PKCS7 encrypt cipher from it, which getCipher
 * returns for FingerRecognitionHelper to wrap in a CryptoObject. The constructor must run
 * generateKey before cipherInit, and cipherInit must succeed before getCipher returns anything but
 * null. The static seal and open methods encrypt and decrypt a password with a separate GCM key;
 * passwordKey creates that key on first use and reuses it afterwards.
 */
package com.brisavik.sodexocard.Helpers.FingerPrint;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class FingerCryptoHelper
{

    /**
     * Alias of the fingerprint key; generateKey generates a key under this alias on every
     * construction.
     */
    private static final String KEY_NAME = "Brisavik_key";
    /**
     * Alias of the password key, which is built without the user-authentication requirement, so
     * seal and open need no fingerprint.
     */
    private static final String PASSWORD_KEY_NAME = "Brisavik_login_key";
    /**
     * Must match the GCM block mode and no-padding setting the password key is generated with, or
     * cipher init is refused.
     */
    private static final String PASSWORD_CIPHER = "AES/GCM/NoPadding";
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    /**
     * Set by generateKey on any failure; cipherInit then returns false at once without touching
     * the keystore.
     */
    private boolean failedInit = false;

    public Cipher getCipher()
    {
        return cipher;
    }

    public FingerCryptoHelper()
    {
        generateKey();
    }

    /**
     * Returns true only when the cipher is created and initialised for encryption with the key
     * under KEY_NAME. Any failure, including a permanently invalidated key, gives false, and
     * FingerRecognitionHelper then builds no handler.
     */
    public boolean cipherInit()
    {
        if (failedInit)
        {
            return false;
        }

        try
        {
            // The transformation must match the CBC block mode and PKCS7 padding set in
            // generateKey, or init below fails.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            return false;
        }

        try
        {
            // The keystore must be loaded before getKey; the Android Keystore takes null here
            // because it has no stream to read.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        }
        catch (KeyPermanentlyInvalidatedException e)
        {
            return false;
        }
        catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e)
        {
            return false;
        }
    }

    /**
     * Creates the AES key under KEY_NAME, usable only after the user authenticates. Failures set
     * failedInit instead of throwing. If the keystore or generator instance cannot be obtained,
     * that field stays null, the calls below throw, and the last catch turns this into failedInit.
     */
    protected void generateKey()
    {
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            failedInit = true;
        }

        try
        {
            keyStore.load(null);

            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGenerator.generateKey();
        }
        catch (Exception e)
        {
            failedInit = true;
        }
    }

    /**
     * The login password, for the fingerprint login, sealed with an AES key that the Android
     * Keystore holds (the IV first, then the sealed bytes, in Base64); null where the phone's
     * keystore has no such key (before Android 6, where no fingerprint login runs either).
     */
    public static String seal(String password)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(PASSWORD_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            // The cipher picks a fresh IV on each encrypt init, and open reads it back as the
            // first 12 bytes.
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext with its GCM tag. For example, a
            // 12-byte IV and a 5-byte password with a 16-byte tag give 33 bytes before Base64.
            byte[] both = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, both, iv.length, sealed.length);
            return Base64.encodeToString(both, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The password that seal sealed; a value it cannot open (one saved in plain text before
     * passwords were sealed) comes back as it is, and the next login seals it.
     */
    public static String open(String sealed)
    {
        try
        {
            byte[] both = Base64.decode(sealed, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(PASSWORD_CIPHER);
            // The first 12 decoded bytes are the IV, and the 128-bit tag length matches seal's
            // output. Everything from offset 12 onward is ciphertext plus tag.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, both, 0, 12));
            return new String(cipher.doFinal(both, 12, both.length - 12), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // Invalid Base64, input shorter than 12 bytes, or a failed tag check all land here and
            // return the input unchanged.
            return sealed;
        }
    }

    /**
     * Loads the password key, generating it under PASSWORD_KEY_NAME only when absent, so every
     * seal and open call uses the same key.
     */
    private static SecretKey passwordKey() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(PASSWORD_KEY_NAME, null);
        if (key != null)
        {
            return key;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return keyGenerator.generateKey();
    }
}
