/*
 * Wraps UTF-8 URL encoding and decoding, appends query parameters and an optional fragment to a
 * URL, pushes key-value pairs into the WebView cookie store, and lists the parameter names of a
 * raw query string. The helpers are static and independent.
 */
package com.brivivan.mobile.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.brivivan.mobile.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class WebUtil {
    public static String urlDecode(String value) {
        String decodeValue = null;
        try {
            // Returns null only if the UTF-8 charset is refused, in which case the stack trace is
            // printed.
            decodeValue = URLDecoder.decode(value, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeValue;
    }

    public static String urlEncode(String value) {
        String encodeValue = null;
        try {
            encodeValue = URLEncoder.encode(value, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeValue;
    }

    /**
     * Keeps existing query parameters and adds this one after them; Uri.Builder percent-encodes
     * key and value, and an existing fragment is replaced only when fragment is non-null.
     */
    public static String appendUriParameter(String url, String paramKey, String paramValue, String fragment) {
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter(paramKey, paramValue);

        if (fragment != null) uriBuilder.fragment(fragment);

        return uriBuilder.toString();
    }

    public static String appendUriParameter(String url, Map<String, String> params, String fragment) {
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();

        // Parameters come out in the map's iteration order, which for a HashMap is unspecified.
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            uriBuilder.appendQueryParameter(key, params.get(key));
        }

        if (fragment != null) uriBuilder.fragment(fragment);

        return uriBuilder.toString();
    }

    /**
     * Sets one name=value cookie per entry for domain and returns false only when the map is null;
     * values are not encoded, so they must already be valid cookie text.
     */
    public static boolean writeCookies(Context ctx, String domain, HashMap<String, String> cookieMap) {
        if (cookieMap == null) return false;

        Iterator<String> iter = cookieMap.keySet().iterator();

        CookieManager cookieManager = CookieManager.getInstance();
        while (iter.hasNext()) {
            String key = iter.next();
            cookieManager.setCookie(domain, key + "=" + cookieMap.get(key));
            L.d("LYK", key + "=<hidden>");
        }

        return true;
    }

    // collects the decoded parameter names of a query string in order of appearance
    static public Set<String> getQueryParameterNames(String queryString) {
        Set<String> names = new LinkedHashSet<String>();

        int pos = 0;
        do {
            int nextAmpersand = queryString.indexOf('&', pos);
            int end = nextAmpersand != -1 ? nextAmpersand : queryString.length();

            int valueStart = queryString.indexOf('=', pos);
            // An '=' beyond the next '&' belongs to a later pair, so for a&b=2 the first name ends
            // at the ampersand and is a.
            if (valueStart > end || valueStart == -1) valueStart = end;

            String name = queryString.substring(pos, valueStart);
            try {
                names.add(URLDecoder.decode(name, "utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Stepping past the '&' means a trailing one adds no empty name, while an empty query
            // string still yields one empty name.
            pos = end + 1;
        } while (pos < queryString.length());

        return names;
    }
}
