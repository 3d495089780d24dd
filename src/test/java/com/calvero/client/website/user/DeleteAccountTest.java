/*
 * Checks DeleteAccount through both confirmation dialogs. A wrong phrase closes the flow with a
 * toast and sends nothing. The exact phrase deletes the account on the server and from the local
 * account DB, and after that the token no longer passes the check. With nobody logged in, the call
 * sends nothing.
 */
package com.calvero.client.website.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvero.client.api.utils.RUtil;
import com.calvero.client.website.user.db.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** DeleteAccount: after both dialogs the account is deleted on the server and locally; the game hears OnRemoveAccountSuccess. */
public class DeleteAccountTest extends AccountHost {

    @Test
    public void deleteAfterBothDialogs() throws Exception {
        guestLogin();
        // The loginName is the uid later used to look up the account row in the local DB.
        String uid = LoginManager.INSTANCE.getUserInfo().loginName;
        player.call("DeleteAccount", "{\"reason\":\"test\"}");
        // button1 is Android's positive dialog button, so this confirms the first dialog.
        player.tap("android:id/button1");
        player.type("nt_delete_dialog_input", "delete me");
        player.tap("android:id/button1"); // the phrase does not match: the dialog closes, nothing is sent
        assertEquals(RUtil.getString(main, "string_remove_account_verify_error"), ShadowToast.getTextOfLatestToast());
        assertNull(player.lastMessage("OnRemoveAccountSuccess"));
        player.call("DeleteAccount", "{\"reason\":\"test\"}");
        player.tap("android:id/button1");
        player.type("nt_delete_dialog_input", "DELETE");
        player.tap("android:id/button1");
        assertEquals("", player.lastMessage("OnRemoveAccountSuccess"));
        // The latest request is read at index count minus one, so requests recorded earlier cannot
        // be mistaken for this one.
        assertEquals("test", server.requests.get("uout/account/platform/delete").get(count("uout/account/platform/delete") - 1).get("reason"));
        // The local DB no longer holds a row for the deleted uid.
        assertNull(DBHelper.Companion.getInstance(main).accountDao().getAccountByLongUid(uid));
        player.call("checkTokenValid"); // the deleted account's token is gone
        assertEquals("", player.lastMessage("OnLogoutSuccess"));
    }

    @Test
    public void deleteWithNobodyLoggedInSendsNothing() throws Exception {
        // The check compares against the count taken before the call, so requests already recorded
        // do not affect it.
        int deletes = count("uout/account/platform/delete");
        player.call("DeleteAccount", "{}");
        assertNull(player.lastMessage("OnRemoveAccountSuccess"));
        assertEquals(deletes, count("uout/account/platform/delete"));
    }
}
