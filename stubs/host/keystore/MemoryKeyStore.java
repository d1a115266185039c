// Android keystore stand-in: the phone's "AndroidKeyStore", a part of the device Robolectric lacks.
// It holds the AES keys the app makes in memory, for one run. JobTest installs it for every job run.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class MemoryKeyStore extends Provider {
    final Map<String, Key> keys = new HashMap<>();

    public MemoryKeyStore() {
        super("AndroidKeyStore", "1", "in-memory Android keystore");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", "Store", null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new KeyStoreSpi() {
                    public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
                    public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
                    public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
                    public void engineDeleteEntry(String alias) { keys.remove(alias); }
                    public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
                    public int engineSize() { return keys.size(); }
                    // Loading does nothing and keys live only in this map for one run, unlike the
                    // real Android keystore, which keeps them across app starts.
                    public void engineLoad(InputStream stream, char[] password) { }
                    public void engineStore(OutputStream stream, char[] password) { }
                    public Certificate[] engineGetCertificateChain(String alias) { return null; }
                    public Certificate engineGetCertificate(String alias) { return null; }
                    public Date engineGetCreationDate(String alias) { return null; }
                    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
                    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
                    public void engineSetCertificateEntry(String alias, Certificate cert) { }
                    public boolean engineIsCertificateEntry(String alias) { return false; }
                    public String engineGetCertificateAlias(Certificate cert) { return null; }
                };
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", "Generator", null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new KeyGeneratorSpi() {
                    String alias;
                    protected void engineInit(SecureRandom random) { }
                    protected void engineInit(int size, SecureRandom random) { }
                    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                        alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
                    }
                    protected SecretKey engineGenerateKey() {
                        // Always makes a 256-bit key whose bytes getEncoded gives back, ignoring
                        // the spec's key size, purposes and modes; the real Android keystore
                        // honours the spec and keeps the key material inside the device.
                        byte[] bytes = new byte[32];
                        new SecureRandom().nextBytes(bytes);
                        SecretKey key = new SecretKeySpec(bytes, "AES");
                        keys.put(alias, key);
                        return key;
                    }
                };
            }
        });
    }
}
