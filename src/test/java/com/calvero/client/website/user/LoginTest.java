/*
 * Checks each login route from AccountHost's fresh start. Results are measured by the growth of
 * the server's per-route request counts and by how many OnLoginSuccess messages the game has
 * heard. The 2100 ms waits get past the two-second drop of repeated login calls that the last test
 * shows, so a later login is not ignored.
 */
package com.calvero.client.website.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvero.client.api.utils.RUtil;
import com.calvero.client.website.user.view.AccountLoginActivity;
import com.calvero.client.website.user.view.LastLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** LoginCALVERO: guest, email, quick (last account) and inherit-code logins reach the game as OnLoginSuccess. */
public class LoginTest extends AccountHost {

    @Test
    public void guestLoginGivesTheDeviceAccount() throws Exception {
        // Baselines for the two routes, since the recorded requests are not reset between tests.
        int device = count("uout/auth/device"), info = count("uout/info/get");
        String[] f = guestLogin().split("\\|", -1);
        // The limit of -1 keeps trailing empty fields, so OnLoginSuccess always splits into seven
        // fields.
        assertEquals(7, f.length);
        assertTrue(f[1].startsWith("Guest"));
        assertEquals("false", f[3]); // isFirstLogin: the login JSON has none
        assertEquals("false", f[5]); // a guest is not related
        assertEquals(device + 1, count("uout/auth/device"));
        assertEquals(info + 1, count("uout/info/get"));
    }

    @Test
    public void emailLoginWithTheRegisteredAccountAndAWrongPassword() throws Exception {
        String registered = register("alice@example.com", "secret123");
        // Logs out, then waits past the two-second window so the next login call is not dropped.
        player.call("logout");
        player.waitMs(2100);
        player.call("SetLoginType", "platAccount");
        player.call("loginCALVERO");
        assertTrue(player.top() instanceof AccountLoginActivity);
        player.type("nt_login_account_username", "alice@example.com");
        player.type("nt_account_password_edit", "wrongpass1");
        player.tap("nt_login_account_login_button");
        assertEquals(RUtil.getString(main, "string_password_error_toast"), ShadowToast.getTextOfLatestToast());
        // After the wrong password, only registration's OnLoginSuccess has been heard.
        assertEquals(1, messages("OnLoginSuccess"));
        player.type("nt_account_password_edit", "secret123");
        player.tap("nt_login_account_login_button");
        String[] again = player.lastMessage("OnLoginSuccess").split("\\|", -1);
        assertEquals(2, messages("OnLoginSuccess"));
        // The same account comes back, with the email in field 1 and related "true" in field 5.
        assertEquals(registered.split("\\|")[0], again[0]);
        assertEquals("alice@example.com", again[1]);
        assertEquals("true", again[5]);
    }

    @Test
    public void quickLoginOfTheLastAccount() throws Exception {
        String first = guestLogin();
        player.call("logout");
        // With the type cleared and an earlier login on record, loginCALVERO opens the last-login
        // screen.
        player.call("SetLoginType", "null");
        player.waitMs(2100);
        player.call("loginCALVERO");
        assertTrue(player.top() instanceof LastLoginActivity);
        int quick = count("uout/auth/quick/login");
        player.tap("nt_login_main_login_now_btn");
        assertEquals(quick + 1, count("uout/auth/quick/login"));
        // A quick login reuses the earlier guest account and is the second OnLoginSuccess heard.
        assertEquals(first.split("\\|")[0], player.lastMessage("OnLoginSuccess").split("\\|")[0]);
        assertEquals(2, messages("OnLoginSuccess"));
    }

    @Test
    public void inheritCodeLogin() throws Exception {
        String first = guestLogin();
        String uid = LoginManager.INSTANCE.getUserInfo().loginName;
        // The server issues an inherit code for the numeric uid. That code is typed on the second
        // attempt.
        String code = server.issueInheritCode(Long.parseLong(uid));
        player.call("logoutAnyway");
        player.call("SetLoginType", "inherit");
        player.call("loginCALVERO");
        player.tap("nt_other_login_method_ll#1"); // the inherit method on the last-login screen
        player.type("nt_login_account_username", uid);
        player.type("nt_inherit_password_edit", "000000000000");
        player.tap("nt_login_inherit_login_btn");
        // The first attempt does not log in: no OnLoginSuccess is added.
        assertEquals(1, messages("OnLoginSuccess"));
        player.type("nt_inherit_password_edit", code);
        player.tap("nt_login_inherit_login_btn");
        // At least two, because both attempts reached the inherit route.
        assertTrue(count("uout/auth/inherit/login") >= 2);
        assertEquals(first.split("\\|")[0], player.lastMessage("OnLoginSuccess").split("\\|")[0]);
    }

    @Test
    public void aSecondLoginWithinTwoSecondsIsDropped() throws Exception {
        int device = count("uout/auth/device");
        player.call("SetLoginType", "guest");
        main.loginCALVERO(); // twice in one step, as a double tap: nothing settles between the two
        main.loginCALVERO();
        player.settle();
        // Only one device request is sent for the two calls.
        assertEquals(device + 1, count("uout/auth/device"));
        player.waitMs(2100);
        player.call("loginCALVERO");
        // Once the two seconds have passed, the next call goes through.
        assertEquals(device + 2, count("uout/auth/device"));
    }
}
