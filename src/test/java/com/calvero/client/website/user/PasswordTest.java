/*
 * Runs registration, the forgot-password flow and a login with the new password as one chain. The
 * mailed code is read from the server, and the code check must carry the same appId and planId as
 * the send. The account keeps its id across the reset, which is checked on the final login.
 */
package com.calvero.client.website.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvero.client.website.user.view.AccountLoginActivity;
import com.calvero.client.website.user.view.ResetPasswordActivity;

import org.junit.Test;

import java.util.Map;

/** Register, forgot and reset password: a registered account gets a new password by its mailed code. */
public class PasswordTest extends AccountHost {

    @Test
    public void registerThenResetThePasswordAndLogInWithIt() throws Exception {
        // register returns the OnLoginSuccess message, whose field 1 is the email.
        String[] reg = register("carol@example.com", "secret123").split("\\|", -1);
        assertEquals("carol@example.com", reg[1]);
        player.call("logout");
        // Waits past the two-second window between login calls before starting the new login.
        player.waitMs(2100);
        player.call("SetLoginType", "platAccount");
        player.call("loginCALVERO");
        player.tap("nt_account_forget_password_btn");
        player.type("nt_forget_password_email_edit", "carol@example.com");
        player.tap("nt_get_verification_code_btn");
        // The code is read from what the server last mailed to this address.
        player.type("nt_verification_code_edit", server.lastEmailCode("carol@example.com"));
        player.tap("nt_forget_pass_next_btn");
        // the code is checked with the same app params that it was sent with
        Map<String, String> sent = server.requests.get("uout/auth/email/sendCode").get(0);
        Map<String, String> checked = server.requests.get("uout/auth/email/checkCode").get(0);
        assertEquals(sent.get("appId") + "|" + sent.get("planId"), checked.get("appId") + "|" + checked.get("planId"));
        assertTrue(player.top() instanceof ResetPasswordActivity);
        player.type("nt_account_password_edit", "newpass456");
        player.type("nt_confirm_password_edit", "newpass456");
        player.tap("nt_reset_password_btn");
        // A successful reset returns to the email login screen.
        assertTrue(player.top() instanceof AccountLoginActivity);
        player.type("nt_login_account_username", "carol@example.com");
        player.type("nt_account_password_edit", "newpass456");
        player.tap("nt_login_account_login_button");
        // Two successes: one from registration and one from the login with the new password.
        assertEquals(2, messages("OnLoginSuccess"));
        assertEquals(reg[0], player.lastMessage("OnLoginSuccess").split("\\|")[0]);
    }
}
