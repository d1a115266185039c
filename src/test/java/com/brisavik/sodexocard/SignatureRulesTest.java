/*
 * Checks the request signature built by Encryptor by decrypting it with AESCrypt under the same
 * key, and checks QueryStringBuilder's output. The signed text is the URL-encoded query of the
 * keys and values, joined in order. A null value drops its pair, an empty one keeps "key=", and no
 * pairs give an empty string.
 */
package com.brisavik.sodexocard;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Models.QueryStringBuilder;
import com.scottyab.aescrypt.AESCrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

/**
 * The signature every request carries, and the query string it is made from.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureRulesTest {

    private static final String KEY = "YOUR_SIGNATURE_KEY";

    private static String signed(String signature) throws Exception {
        // Tests compare the decrypted plain text, not the cipher text.
        return AESCrypt.decrypt(KEY, signature);
    }

    @Test
    public void signatureEncryptsTheEncodedQueryOfKeysAndValuesInOrder() throws Exception {
        String signature = Encryptor.encrypt(
                Encryptor.createKeys("email", "lang", "password"),
                Encryptor.createValues("ana@example.com", "ro", "a&b=c d"));

        // The value a&b=c d is joined as it is and the whole query encoded once, so its & and =
        // turn into %26 and %3D like the separators, and the space becomes +.
        assertEquals(URLEncoder.encode("email=ana@example.com&lang=ro&password=a&b=c d", "UTF-8"), signed(signature));
    }

    @Test
    public void nullValuesAreLeftOutAndEmptyOnesKept() throws Exception {
        String[] keys = {"deviceToken", "hash", "name"};
        String signature = Encryptor.encrypt(Encryptor.createKeys(keys), Encryptor.createValues("", null, "x"));

        // The null "hash" drops out entirely while the empty deviceToken stays, giving
        // "deviceToken=&name=x" before encoding.
        assertEquals(URLEncoder.encode("deviceToken=&name=x", "UTF-8"), signed(signature));
        assertEquals("", signed(Encryptor.encrypt(Encryptor.createKeys(), Encryptor.createValues())));
    }

    @Test
    public void queryStringJoinsPairsAndMultipleValues() throws Exception {
        QueryStringBuilder builder = new QueryStringBuilder();
        builder.appendParam("a", "1").appendParam("b", "x", "y").appendParam("c", 7L);

        // Several values of one key are joined by a space encoded as +, so "x","y" gives b=x+y;
        // the long 7 becomes "7".
        assertEquals("a=1&b=x+y&c=7", builder.toString());
        // addToURL replaces the URL's existing query: "old=1" is gone from the result.
        assertEquals("http://h/p?a=1&b=x+y&c=7", builder.addToURL(new URL("http://h/p?old=1")).toString());
    }
}
