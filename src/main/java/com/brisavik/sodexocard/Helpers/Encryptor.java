package com.brisavik.sodexocard.Helpers;

import com.google.gson.Gson;
import com.brisavik.sodexocard.Models.Signature;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the signature sent with each request: the key names and the values sent, paired by
 * position into a query string, which Signature then encrypts.
 */
public class Encryptor {

    private static final Gson gson = new Gson();

    /**
     * Keys and values travel as JSON arrays, so no value can be mistaken for a separator.
     */
    public static String createKeys(String... keys) {
        return gson.toJson(keys);
    }

    public static String createValues(String... values) {
        return gson.toJson(values);
    }

    /**
     * A null value is left out, as Retrofit leaves that parameter out of the request. Returns ""
     * when the signature can't be made.
     */
    public static String encrypt(String keys, String values) {
        String[] keyList = gson.fromJson(keys, String[].class);
        String[] valueList = gson.fromJson(values, String[].class);
        // LinkedHashMap keeps the keys' order, and the signed query string follows that order.
        Map<String, String> params = new LinkedHashMap<>();
        // The key list sets the length, so the values must be at least as many. For example, keys
        // ["lang"] and values ["ro"] give lang=ro.
        for (int i = 0; i < keyList.length; i++) {
            if (valueList[i] != null) {
                params.put(keyList[i], valueList[i]);
            }
        }
        try {
            Signature signature = new Signature();
            return signature.generateSignature(signature.httpBuildQuery(params));
        } catch (Exception e) {
            // Any failure gives an empty signature, and the request is still sent with it.
            e.printStackTrace();
            return "";
        }
    }
}
