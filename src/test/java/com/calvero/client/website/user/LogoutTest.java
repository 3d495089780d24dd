package com.calvero.client.website.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Logout, logoutAnyway and checkTokenValid: the game hears OnLogoutSuccess; an invalid token (9999) logs out. */
public class LogoutTest extends AccountHost {

    @Test
    public void logoutAndTheTokenCheck() throws Exception {
        guestLogin();
        int checks = count("uout/common/token/check");
        player.call("checkTokenValid");
        assertEquals(checks + 1, count("uout/common/token/check"));
        assertEquals(0, messages("OnLogoutSuccess")); // a valid token: nothing
        player.call("logout");
        assertEquals(1, messages("OnLogoutSuccess"));
        player.waitMs(2100);
        player.call("loginCALVERO");
        server.expireTokens();
        player.call("checkTokenValid");
        assertEquals(2, messages("OnLogoutSuccess")); // 9999: the game is logged out
        player.call("logoutAnyway");
        assertEquals(3, messages("OnLogoutSuccess"));
    }
}
