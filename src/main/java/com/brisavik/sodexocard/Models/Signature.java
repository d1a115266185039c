/*
 * Builds an encoded query string from a parameter map, hashes strings to lower-case hex MD5, and
 * encrypts a string with AESCrypt under the class key to produce a signature.
 */
package com.brisavik.sodexocard.Models;

import com.scottyab.aescrypt.AESCrypt;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class Signature {
    private static final String KEY = "YOUR_SIGNATURE_KEY";

    /**
     * Appends each entry to a QueryStringBuilder in the map's own iteration order, then returns
     * encode applied to the built text. The result's order therefore depends on the Map
     * implementation passed in.
     */
    public String httpBuildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        QueryStringBuilder b = new QueryStringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            b.appendParam(entry.getKey(), entry.getValue());
        }
        return b.encode(b.toString());
    }

    public String md5(final String s) throws NoSuchAlgorithmException {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as
            // encoded by that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte into 0..255, and the loop pads one-digit
                // results. For example, byte -1 becomes ff and byte 10 becomes 0a, giving 32 hex
                // characters in total.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers get an empty string instead of a hash.
        return "";
    }

    public String generateSignature(String httpBuild) throws GeneralSecurityException, UnsupportedEncodingException {
        // Encrypts httpBuild with AESCrypt, using KEY as the password, and returns the string it
        // produces.
        return AESCrypt.encrypt(KEY, httpBuild);
    }

}
