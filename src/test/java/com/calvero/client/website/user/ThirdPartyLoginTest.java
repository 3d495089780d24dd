package com.calvero.client.website.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Facebook and Play Games buttons: the libraries' answers (here: cancelled, not signed in) reach the game as OnLoginCancel, and the Google button. */
public class ThirdPartyLoginTest extends AccountHost {

    @Test
    public void facebookAndPlayGamesCancelled() throws Exception {
        player.call("loginCALVERO");
        player.tap("nt_other_login_method_ll#1"); // Facebook: its login activity finishes without a result
        assertEquals(1, messages("OnLoginCancel"));
        player.waitMs(2100);
        player.tap("nt_other_login_method_ll#3"); // Play Games: no signed-in player
        assertEquals(2, messages("OnLoginCancel"));
    }

    /** The Google button: no Google account on the device → OnLoginFailed; with one, its ID token logs in on the server. */
    @Test
    public void googleSignsInWithTheDeviceAccount() throws Exception {
        player.call("loginCALVERO");
        player.tap("nt_other_login_method_ll#2");
        assertEquals(1, messages("OnLoginFailed"));
        player.waitMs(2100);
        player.account("player.two@gmail.com");
        player.tap("nt_other_login_method_ll#2");
        assertEquals("player.two", player.lastMessage("OnLoginSuccess").split("\\|")[1]);
    }
}
