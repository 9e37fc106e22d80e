package com.brivivan.mobile.preference;

import static com.brivivan.mobile.preference.PreferenceManager.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {
    final Context c = RuntimeEnvironment.getApplication();

    /** The parsed-cookie cache is static: drop it before and after so no other test sees it. */
    @Before @After public void dropCache() { setSessionCookie(c, ""); }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Each value reads back as the comments say. */
    @Test public void valuesReadBack() {
        assertEquals(CAMERA_FLASH_AUTO, getCameraFlashType(c));
        assertEquals(PUSH_NOT_TYPE, getPush(c));
        assertFalse(isLogin(c));
        setSessionCookie(c, "memberNo=12; name=a");
        assertEquals(map("memberNo", "12", "name", "a"), getLoginInfo(c));
        assertTrue(isLogin(c));
        setPush(c, PUSH_ALL_TYPE);
        setUnreadCount(c, 3);
        setreadCount(c, 2);
        setCameraFlashType(c, CAMERA_FLASH_OFF);
        setPushID(c, "tok");
        assertEquals(PUSH_ALL_TYPE, getPush(c));
        assertEquals(3, getUnreadCount(c));
        assertEquals(2, getreadCount(c));
        assertEquals(CAMERA_FLASH_OFF, getCameraFlashType(c));
        assertEquals("tok", getPushID(c));
    }

    /** No split limit, later key wins; a pair without '=' fails the whole parse and is retried. */
    @Test public void cookieParsingAndFailure() {
        setSessionCookie(c, " k=b=c; memberNo=1; memberNo=2 ");
        HashMap<String, String> old = getLoginInfo(c);
        assertEquals(map("k", "b", "memberNo", "2"), old);
        setSessionCookie(c, "memberNo=1; broken");
        assertTrue("a new cookie empties the old map", old.isEmpty());
        assertNull(getLoginInfo(c));
        assertFalse(isLogin(c));
        setSessionCookie(c, "");
        assertNull(getLoginInfo(c));
    }

    /** isLogin needs memberNo in a fresh parse, but a filled cache counts without it. */
    @Test public void isLoginByMemberNoThenByCache() {
        setSessionCookie(c, "name=a");
        assertFalse(isLogin(c));
        assertTrue(isLogin(c));
    }

    /** Only an explicit -1 reads as not-init; values other than -1, 0, 1 read as 0. */
    @Test public void pushTypeMapping() {
        setPush(c, PUSH_NOT_INIT_TYPE);
        assertEquals(PUSH_NOT_INIT_TYPE, getPush(c));
        setPush(c, 7);
        assertEquals(PUSH_NOT_TYPE, getPush(c));
    }
}
