/*
 * Holds one private helper that appends each map entry, in the map's iteration order, to a
 * QueryStringBuilder and returns the result encoded as UTF-8.
 */
package com.brisavik.sodexocard.Helpers;

import com.brisavik.sodexocard.Models.QueryStringBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class EncryptionHelper {

    private String httpBuildQuery(Map<String, String> data) throws UnsupportedEncodingException {
        QueryStringBuilder builder = new QueryStringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()){
            builder.appendParam(entry.getKey(),entry.getValue());
            }
        return builder.encode("UTF-8");
    }

}
