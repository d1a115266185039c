/*
 * Builds a query string of name=value pairs joined by '&' and can put it on a URL. Values are
 * appended exactly as given; appendParam never encodes, so callers run each value through encode
 * first. The varargs and long overloads both reduce to the String overload, which alone writes to
 * the buffer.
 */
package com.brisavik.sodexocard.Models;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class QueryStringBuilder {
    private final StringBuilder stringBuilder;

    public QueryStringBuilder() {
        stringBuilder = new StringBuilder();
    }

    /**
     * A null query starts empty. Otherwise building continues after the given text, so the next
     * pair gets a leading '&'.
     */
    QueryStringBuilder(String query) {
        if (query == null) {
            stringBuilder = new StringBuilder();
        }
        else {
            stringBuilder = new StringBuilder(query);
        }
    }

    public QueryStringBuilder appendParam(String paramName, String... paramValues)
            throws UnsupportedEncodingException {
        StringBuilder paramStringBuilder = new StringBuilder();
        // Values are joined by '+': ("tags", "a", "b") adds "tags=a+b". At least one value is
        // needed, because the trailing '+' is removed by deleting the character at length - 1.
        for (String val : paramValues) {
            paramStringBuilder.append(val);
            paramStringBuilder.append("+");
        }

        paramStringBuilder.deleteCharAt(paramStringBuilder.length() - 1);
        return appendParam(paramName, paramStringBuilder.toString());
    }

    public QueryStringBuilder appendParam(String paramName, String paramValue)
            throws UnsupportedEncodingException {
        // The separator is added only when the buffer has content, so the first pair has none.
        if (stringBuilder.length() != 0) {
            stringBuilder.append('&');
        }

        stringBuilder.append(paramName);
        stringBuilder.append('=');
        stringBuilder.append(paramValue);
        return this;
    }

    public QueryStringBuilder appendParam(String paramName, long paramValue)
            throws UnsupportedEncodingException {
        return appendParam(paramName, Long.toString(paramValue));
    }

    public URL addToURL(URL url) throws MalformedURLException {
        String query = url.getQuery();
        if (query == null || query.equals("")) {
            // No '?' is added: with an empty or absent query, the built text is appended right
            // after the URL text. A URL ending in "/find" with "q=a" therefore becomes
            // ".../findq=a", so the URL should already end with '?'.
            return new URL(url.toString() + this.toString());
        }
        else {
            // String.replace swaps each occurrence of the old query text anywhere in the URL
            // string, not only in the query part.
            return new URL(url.toString().replace(query, this.toString()));
        }
    }

    @Override
    public String toString() {
        return stringBuilder.toString();
    }

    /**
     * URL-encodes value, using UTF-8 encoding. This call is just forwarded to
     * {@link URLEncoder#encode(String, String)}.
     * @param value
     *            The value to be encoded.
     * @return Value encoded in application/x-www-form-urlencoded format
     */
    public String encode(String value)
            throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
