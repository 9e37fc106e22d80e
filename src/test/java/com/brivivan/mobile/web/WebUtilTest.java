/*
 * Checks WebUtil's encoding, decoding, parameter appending and query-name parsing against exact
 * expected strings.
 */
package com.brivivan.mobile.web;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebUtilTest {
    static void assertNames(String query, String... names) {
        // Copying to a list makes the comparison check order as well as names.
        assertEquals(query, Arrays.asList(names), new ArrayList<>(WebUtil.getQueryParameterNames(query)));
    }

    @Test public void encodingAndAppendedParameters() {
        // Space becomes +, while &, / and the Hangul character become UTF-8 percent escapes, and .
        // - * _ stay as they are.
        assertEquals("a+b%26c%2F%ED%95%9C.-*_", WebUtil.urlEncode("a b&c/한.-*_"));
        assertEquals("a b&c/한+", WebUtil.urlDecode("a+b%26c%2F%ED%95%9C%2B"));
        String url = "http://m.shop.example/p?a=1#top";
        // The existing a=1 stays, the value's space becomes %20 here unlike urlEncode's +, and a
        // null fragment keeps #top.
        assertEquals("http://m.shop.example/p?a=1&a=x%20y#top", WebUtil.appendUriParameter(url, "a", "x y", null));
        assertEquals("http://m.shop.example/p?a=1&b=2#f", WebUtil.appendUriParameter(url, "b", "2", "f"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("z", "1");
        params.put("k&", "=");
        // Parameters follow the map's insertion order, with names and values both escaped.
        assertEquals("http://m.shop.example/p?a=1&z=1&k%26=%3D#top", WebUtil.appendUriParameter(url, params, null));
    }

    /** First-appearance order, repeats dropped, names decoded; the edge cases the comments state. */
    @Test public void queryParameterNamesOrderAndRepeats() {
        assertNames("a=1&b&a=2", "a", "b");
        assertNames("a=1&b&c=2", "a", "b", "c");
        assertNames("x%20y=1&x+y=2&z=%3D", "x y", "z");
        // An empty query still yields one empty name, as does the gap in a&&b, while a trailing &
        // yields none.
        assertNames("", "");
        assertNames("a&&b", "a", "", "b");
        assertNames("a&", "a");
    }
}
