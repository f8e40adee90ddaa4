/*
 * Checks the rules of the Token and User singletons. Token moves values from the old Hawk keys and
 * sets a cookie for the configured base URL. Token's sync stops after four unanswered POSTs.
 * User.syncUser coerces loosely typed map values and saves the user to Hawk.
 */
package com.peltatix.kang.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.dalsara.tongue.AppTestCase;
import com.peltatix.kang.utils.Constants;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;

import org.junit.Test;

public class SessionRulesTest extends AppTestCase {

    @Test
    public void tokenInitMovesTheOldKeys() {
        // Values under the plain "token" and "secretKey" keys are what Token.getInstance should
        // move to its own keys.
        Hawk.put("token", "t1");
        Hawk.put("secretKey", "s1");
        Token token = Token.getInstance();
        assertEquals("t1", token.getToken());
        assertEquals("s1", token.getSecretKey());
        assertEquals("t1", Hawk.get(Token.TOKEN));
        assertEquals("s1", Hawk.get(Token.SECRET_KEY));
        assertFalse(Hawk.contains("token"));
        assertFalse(Hawk.contains("secretKey"));
        // the token cookie goes to the configured server only (a cookie-store lookup, no request)
        assertEquals("token=t1", CookieManager.getInstance().getCookie(Constants.getBASE_URL()));
        assertNull(CookieManager.getInstance().getCookie("http://192.168.10.88:8125/"));
    }

    @Test
    public void tokenSyncGivesUpAfterFourUnansweredAttempts() {
        Hawk.put(Token.TOKEN, "t2");
        Hawk.put(Token.SECRET_KEY, "s2");
        // Under a path the server doesn't answer, each sync attempt goes unanswered; the finally
        // block restores the property for later tests.
        System.setProperty("kang.baseUrl", server.baseUrl() + "void/");
        try {
            // Six calls, yet only four POSTs are expected to reach the server.
            for (int i = 0; i < 6; i++) {
                Token.getInstance().sync();
            }
            await(() -> server.requests().stream().filter("POST /void/"::equals).count() >= 4);
            // Waits another 300 ms so that a fifth attempt would have time to show up before the
            // count is checked.
            long until = System.currentTimeMillis() + 300;
            await(() -> System.currentTimeMillis() > until);
            assertEquals(4, server.requests().stream().filter("POST /void/"::equals).count());
        } finally {
            System.setProperty("kang.baseUrl", server.baseUrl());
        }
    }

    @Test
    public void checkUserRules() {
        User user = User.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("telephone", "111");
        map.put("phone", "222");
        map.put("sex", 2.0);
        map.put("birthday", "946684800000");
        map.put("existAddr", "TRUE");
        user.syncUser(map);
        // With both telephone and phone present, phone's "222" is kept.
        assertEquals("222", user.getTelephone());
        // The double 2.0 becomes int 2, the digit string is parsed to the same long, and "TRUE"
        // counts as true.
        assertEquals(2, user.getSex());
        assertEquals(Long.valueOf(946684800000L), user.getBirthday());
        assertTrue(user.isExistAddr());

        map.clear();
        map.put("sex", "x");
        map.put("birthday", 1.5E12);
        map.put("existAddr", "yes");
        user.syncUser(map);
        // Invalid values fall back: "x" gives sex 0, the double 1.5E12 becomes 1500000000000L, and
        // "yes" is false.
        assertEquals(0, user.getSex());
        assertEquals(Long.valueOf(1500000000000L), user.getBirthday());
        assertFalse(user.isExistAddr());
        map.clear();
        map.put("existAddr", "true");
        user.syncUser(map);
        user.syncUser(new HashMap());
        // An empty map leaves existAddr as the previous call set it, and the copy saved under
        // USERINFO keeps the telephone from the first sync.
        assertTrue(user.isExistAddr());
        assertEquals("222", ((User) Hawk.get(Entity.USERINFO)).getTelephone());
    }
}
