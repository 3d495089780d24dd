/*
 * Checks BindAccount from both sides of login. A guest who binds an email keeps the same account
 * id and becomes related, and the server records the email. Before any login, only a toast is
 * shown.
 */
package com.calvero.client.website.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvero.client.api.utils.RUtil;
import com.calvero.client.website.user.view.ChooseBindActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** BindAccount: a guest binds an email on ChooseBindActivity / AccountBindActivity and the game hears OnBindSuccess. */
public class BindTest extends AccountHost {

    @Test
    public void aGuestBindsAnEmail() throws Exception {
        String guest = guestLogin();
        player.call("SetLoginType", "guest,platAccount");
        player.call("BindAccount", "");
        assertEquals(ChooseBindActivity.class, player.top().getClass());
        // The next fields are those of the registration form.
        player.tap("nt_other_login_method_ll#1"); // the email account method
        player.type("nt_register_username_edit", "bob@example.com");
        player.type("nt_account_password_edit", "secret123");
        player.tap("nt_register_service_checkbox");
        player.tap("nt_reg_btn_register");
        // The limit of -1 keeps trailing empty fields, so index 5 exists.
        String[] bound = player.lastMessage("OnBindSuccess").split("\\|", -1);
        // Binding keeps the guest's account id in field 0.
        assertEquals(guest.split("\\|")[0], bound[0]);
        assertEquals("true", bound[5]); // now related
        // The first recorded relate/email request carries the typed address.
        assertEquals("bob@example.com", server.requests.get("uout/account/relate/email").get(0).get("email"));
    }

    @Test
    public void bindBeforeLoginOnlyTellsThePlayer() throws Exception {
        // AccountHost only started the app, so nobody is logged in here.
        player.call("SetLoginType", "guest,platAccount");
        player.call("BindAccount", "");
        assertEquals(RUtil.getString(main, "string_check_no_login"), ShadowToast.getTextOfLatestToast());
        assertNull(player.lastMessage("OnBindSuccess"));
    }
}
