package com.brivivan.mobile.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.CookieManager;

import com.brivivan.mobile.web.WebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilTest {
    final Context c = RuntimeEnvironment.getApplication();
    final CookieManager cm = CookieManager.getInstance();

    static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A cookie string is parsed, written, and kept for its domain while others go. */
    @Test public void cookiesParsedWrittenAndKeptPerDomain() {
        HashMap<String, String> parsed = CookieUtil.getCookieList("memberNo=12; sid=a=b");
        assertEquals(map("memberNo", "12", "sid", "a=b"), parsed);
        assertTrue(WebUtil.writeCookies(c, ".shop.example", parsed));
        cm.setCookie("other.example", "x=1");
        CookieUtil.removeCookieForDomains(c, Arrays.asList("shop.example", "shop.example", "none.example"));
        assertEquals(parsed, CookieUtil.getCookieList(cm.getCookie("shop.example")));
        assertNull(cm.getCookie("other.example"));
        assertNull(cm.getCookie("none.example"));
    }

    /** Split limit 2, later duplicate wins; a pair without '=' (or "") is skipped; null gives null. */
    @Test public void cookieStringParsingAndFailure() {
        assertEquals(map("a", "b=c", "k", "2"), CookieUtil.getCookieList(" a=b=c; k=1; k=2 "));
        assertEquals(map("a", "1"), CookieUtil.getCookieList("a=1; bad"));
        assertEquals(map(), CookieUtil.getCookieList(""));
        assertNull(CookieUtil.getCookieList(null));
    }

    /** null maps write nothing and give false; an empty map still gives true. */
    @Test public void writeCookiesNullAndEmpty() {
        assertFalse(CookieUtil.writeCookies(c, ".shop.example", null));
        assertFalse(WebUtil.writeCookies(c, ".shop.example", null));
        assertTrue(CookieUtil.writeCookies(c, ".shop.example", new HashMap<>()));
        assertTrue(WebUtil.writeCookies(c, ".shop.example", new HashMap<>()));
        assertNull(cm.getCookie("shop.example"));
    }

    /** Every cookie of the domain is emptied under the dot domain; a domain without cookies is left alone. */
    @Test public void deleteCookiesForDomain() {
        CookieUtil.writeCookies(c, ".shop.example", map("a", "1", "b", "2"));
        CookieUtil.deleteCookiesForDomain(c, "shop.example");
        assertEquals(map("a", "", "b", ""), CookieUtil.getCookieList(cm.getCookie(".shop.example")));
        CookieUtil.deleteCookiesForDomain(c, ".none.example");
        assertNull(cm.getCookie(".none.example"));
        CookieUtil.removeAllCookies();
        assertNull(cm.getCookie(".shop.example"));
    }
}
