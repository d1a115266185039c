/*
 * Builds a TLS SSLContext whose only trusted certificate is the one in res/raw. Connections that
 * use this context accept a server only if its chain leads to that certificate, not to the system
 * CAs.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.Context;

import com.brisavik.sodexocard.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLGenerator {

    public static SSLContext getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf;
        cf = CertificateFactory.getInstance("X.509");

        // From res/raw
        Certificate ca;
        InputStream caInput = null;

        // The stream is closed in finally even if parsing throws; a resource that is not a
        // readable X.509 certificate raises CertificateException to the caller.
        try {
            caInput = context.getResources().openRawResource(R.raw.brisavik);
            ca = cf.generateCertificate(caInput);
        } finally {
            if (caInput != null) {
                caInput.close();
            }
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with nulls creates an empty in-memory store, whose only entry is the one added
        // next under the alias "ca".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing no key managers means no client certificate is offered, and the null randomness
        // argument selects the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }
}
