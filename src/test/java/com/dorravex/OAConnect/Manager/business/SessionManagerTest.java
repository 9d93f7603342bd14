/*
 * Saves cookies through the SessionManager singleton, then builds a fresh SessionManager to check
 * what it reads back from preferences. A later save of the same name replaces the earlier value,
 * an already-expired cookie is dropped, and clear() leaves nothing for later instances.
 */
package com.dorravex.OAConnect.Manager.business;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private static final HttpUrl API = HttpUrl.get("https://chat.company.example/zntServices.action");

    @Test
    public void sessionCookiesSurviveARestartAndAreSentAgain() {
        SessionManager.getInstance().clear();
        // Three cookies go in, but gone has Max-Age=0 and so is expired on arrival, which is why
        // the reloaded list holds 2, not 3.
        SessionManager.getInstance().saveCookies(Arrays.asList(
                Cookie.parse(API, "JSESSIONID=old; Path=/; HttpOnly"),
                Cookie.parse(API, "uid=7; Max-Age=3600; Domain=company.example; Path=/"),
                Cookie.parse(API, "gone=1; Max-Age=0; Path=/")));
        SessionManager.getInstance().saveCookies(Arrays.asList(Cookie.parse(API, "JSESSIONID=new; Path=/; HttpOnly")));

        SessionManager restarted = new SessionManager(); // a new process reads them back from the preferences
        assertEquals("JSESSIONID=new; uid=7", restarted.getCookie());
        assertEquals(2, restarted.getCookies().size());
        assertEquals(true, restarted.getCookies().get(0).matches(API));
        assertEquals(true, restarted.getCookies().get(1).matches(HttpUrl.get("https://upload.company.example/x")));

        restarted.clear();
        assertEquals("", new SessionManager().getCookie());
    }
}
