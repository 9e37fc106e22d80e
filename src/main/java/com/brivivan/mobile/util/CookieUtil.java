/*
 * Manages WebView cookies through the process-wide CookieManager: clearing all of them, clearing
 * all but keeping chosen domains, writing a parsed map back, and blanking the cookies of one
 * domain. removeCookieForDomains chains the others: it reads each domain's cookie header, clears
 * everything, then parses each header with getCookieList and rewrites it with writeCookies.
 */
package com.brivivan.mobile.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CookieUtil {

    public static void removeAllCookies() {
        // The callback-taking removeAllCookies exists from Lollipop, and older releases only have
        // removeAllCookie; passing null skips the completion callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    public static void removeCookieForDomains(Context context, List<String> useDomains) {

        HashMap<String, String> cookies = new HashMap<String, String>();

        // Headers are captured before the clear because they cannot be read afterwards; a domain
        // with no cookies stores null, which getCookieList returns as null and writeCookies then
        // skips.
        for (String keyDomain : useDomains) {
            String value = CookieManager.getInstance().getCookie(keyDomain);
            cookies.put(keyDomain, value);
        }

        CookieUtil.removeAllCookies();

        // Rewrite the saved cookies of the given domains after clearing everything
        for (Map.Entry<String, String> item : cookies.entrySet()) {
            String domain = item.getKey();
            // Rewritten cookies go to the dot-prefixed domain, so "example.com" becomes
            // ".example.com".
            if (!domain.startsWith("."))
                domain = "." + domain;

            L.d("LYK", "-------------------------------------------");
            L.d("LYK", "domain=" + domain + ">");
            HashMap<String, String> c = CookieUtil.getCookieList(item.getValue());
            CookieUtil.writeCookies(context, domain, c);
        }

    }

    /**
     * Sets each pair as its own "key=value" cookie under the given domain; returns false only for
     * a null map and true otherwise, including for an empty map.
     */
    public static boolean writeCookies(Context context, String wirteKey, HashMap<String, String> cookieHash) {

        if (cookieHash == null)
            return false;
        Iterator<String> keys = cookieHash.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            CookieManager.getInstance().setCookie(wirteKey, key + "=" + cookieHash.get(key));
            L.d("LYK", "writeCookie:" + key);
        }

        return true;
    }

    public static void deleteCookiesForDomain(Context context, String domain) {

        CookieManager cm = CookieManager.getInstance();

        String cookies = cm.getCookie(domain);

        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] cookieName = cookie.split("=");

                if (domain.startsWith(".")) {
                    // Each name is set again with an empty value on the dot-prefixed domain, which
                    // overwrites the cookie rather than deleting it.
                    cm.setCookie(domain, cookieName[0] + "=;");
                } else {
                    cm.setCookie("." + domain, cookieName[0] + "=;");
                }
            }
        }
    }

    /**
     * Splits with limit 2, so "a=b=c" keeps "b=c" as the value. A pair without "=" is skipped. A
     * later duplicate key wins.
     */
    public static HashMap<String, String> getCookieList(String cookieData) {

        // Null input returns null, so writeCookies treats it as nothing to write.
        if (cookieData == null) {
            return null;
        }

        HashMap<String, String> cookieHash = new HashMap<String, String>();

        String[] param;
        String[] temp;

        param = cookieData.trim().split("; ");
        L.d("LYK", "-------------------------------------------");
        try {
            for (int i = 0; i < param.length; i++) {
                temp = param[i].split("\\=", 2);

                if (temp.length > 1) {
                    String key = temp[0];
                    String value = temp[1];
                    cookieHash.remove(key);
                    cookieHash.put(key, value);
                    L.d("LYK", "cookie:" + temp[0]);
                }

            }
        } catch (Exception e) {
            return null;
        }
        L.d("LYK", "-------------------------------------------");
        return cookieHash;
    }

}
