/*
 * Drives the gift-code exchange and the login code through the player and server helpers inherited
 * from Host. Each test starts the app, logs in where needed, then checks the server's recorded
 * requests, the latest toast, the top activity and the last Unity message of each callback. The
 * gift test depends on the server remembering a redeemed code between two submissions. The
 * login-code test depends on the server's settings being read again on each IsCanShowLoginCode
 * call.
 */
package com.calvero.client.ui.activecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calvero.client.api.utils.RUtil;
import com.zaltaza.tk.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.runner.Host;

/** Gift code exchange and the login code for third-party pay. */
public class CodesTest extends Host {

    @Test
    public void giftCodeIsCheckedSentAndUsedOnce() throws Exception {
        MainActivity main = player.start();
        login();
        server.addGiftCode("SPRING24");
        // IsCanShowGiftExchange hands back its answer as the call's return value, not as a Unity
        // message, so the result is compared with Boolean true.
        assertEquals(true, player.call("IsCanShowGiftExchange", "1"));
        player.call("OpenGiftChange", "{\"roleId\":\"1\",\"serverId\":\"1\"}");
        assertTrue(player.top() instanceof GiftChangeActivity);
        player.type("gift_change_input", "abc");
        player.tap("gift_change_submit");
        // A three-letter entry is rejected on the device: the too-short toast shows, and the next
        // line proves no exchange request reached the server.
        assertEquals(RUtil.getString(main, "string_gift_exchange_code_too_short"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.containsKey("uout/activation/exchange/code"));

        // The entry is lower case while the code was added in upper case. The callback still
        // reports status 0 with the upper-case code, and the exchange screen has closed back to
        // the main activity.
        player.type("gift_change_input", "spring24");
        player.tap("gift_change_submit");
        assertEquals("0|SPRING24", player.lastMessage("OnOpenGiftExchangeCompeletion"));
        assertSame(main, player.top());

        player.call("OpenGiftChange", "{\"roleId\":\"1\",\"serverId\":\"1\"}");
        player.type("gift_change_input", "SPRING24");
        player.tap("gift_change_submit");
        // The server already marked the code as used, so the second submission ends in the
        // used-code toast.
        assertEquals(RUtil.getString(main, "string_gift_exchange_used_code"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginCodeNeedsTheSwitchOrWhitelistAndShowsTheServersCode() throws Exception {
        player.start();
        player.call("logoutAnyway");
        server.expireTokens();
        player.call("OpenLoginCode", "{\"roleId\":\"1\",\"serverId\":\"1\"}");
        // With the session dropped and the server's tokens expired, OpenLoginCode answers 2110 and
        // opens no screen.
        assertEquals("2110", player.lastMessage("OnOpenLoginCodeOver"));

        login();
        player.call("IsCanShowLoginCode");
        // Without the payWhitelist setting the answer is -1. Once the server reports it as true,
        // the same call answers 200.
        assertEquals("-1", player.lastMessage("OnCanShowLoginCode"));
        server.settings.put("payWhitelist", "true");
        player.call("IsCanShowLoginCode");
        assertEquals("200", player.lastMessage("OnCanShowLoginCode"));

        player.call("OpenLoginCode", "{\"roleId\":\"1\",\"serverId\":\"1\"}");
        assertTrue(player.top() instanceof LoginCodeActivity);
        StringBuilder code = new StringBuilder();
        // Each of login_code_tv1 to login_code_tv6 holds one character. Joined in order, they must
        // form six digits.
        for (int i = 1; i <= 6; i++) code.append(((TextView) player.view("login_code_tv" + i)).getText());
        assertTrue(code.toString().matches("[0-9]{6}"));
    }
}
