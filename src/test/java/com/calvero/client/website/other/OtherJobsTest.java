/*
 * Covers two answers tied to the logged-in account, VIP state and the CBT code, and two outside
 * pages that answer only when the player comes back. Account state is set on the server for the
 * uid behind the current token. Time is moved with player.waitMs to get past the three-second
 * threshold.
 */
package com.calvero.client.website.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.runner.Host;

/** VIP state, CBT code, fan pages and store rating. */
public class OtherJobsTest extends Host {

    /**
     * Logs in, then turns the token from the third "|"-separated field of OnLoginSuccess into the
     * uid, so server state can be set for exactly this account.
     */
    private long loggedInUid() throws Exception {
        login();
        return server.uidOfToken(player.lastMessage("OnLoginSuccess").split("\\|")[2]);
    }

    @Test
    public void vipStateIsTheAccounts() throws Exception {
        player.start();
        loggedOut();
        player.call("IsVipUser");
        // Logged out, the answer is "false" without asking the server.
        assertEquals("false", player.lastMessage("OnVipUserCB"));

        server.setVip(loggedInUid(), true);
        player.call("IsVipUser");
        assertEquals("true", player.lastMessage("OnVipUserCB"));
    }

    @Test
    public void cbtCodeIsTheAccounts() throws Exception {
        player.start();
        loggedOut();
        player.call("GetCbtActivityInfo");
        // Logged out, the CBT answer carries 2110 and empty fields where the code and uid go.
        assertTrue(player.lastMessage("GetCbtActivityInfoCB").startsWith("2110||0.0||"));

        long uid = loggedInUid();
        player.call("GetCbtActivityInfo");
        // The limit of -1 keeps empty fields, so the code and uid stay at indexes 3 and 4.
        String[] parts = player.lastMessage("GetCbtActivityInfoCB").split("\\|", -1);
        assertEquals("200", parts[0]);
        assertTrue(parts[3].startsWith("CBT"));
        assertEquals(String.valueOf(uid), parts[4]);
    }

    @Test
    public void fanPageAnswersOnlyAfterThreeSecondsAway() throws Exception {
        player.start();
        player.call("AttentionFbFanPage");
        player.back();
        // Coming back at once gives no answer at all, so the last message is still null.
        assertNull(player.lastMessage("OnattentionFbFanPage"));

        player.call("AttentionFbFanPage");
        player.waitMs(3100);
        player.back();
        // After 3100 ms away, coming back answers 200.
        assertEquals("200", player.lastMessage("OnattentionFbFanPage"));
    }

    @Test
    public void storeScoreReportsOnReturnAndTheScoreDialogShows() throws Exception {
        player.start();
        player.call("OpenStoreScore");
        player.waitMs(3100);
        player.back();
        assertEquals("200", player.lastMessage("OnOpenStoreScore"));

        // Calls showScoreDialog by name through CallMethodWithActivity. The "later" button then
        // closes the dialog.
        player.call("CallMethodWithActivity", "showScoreDialog", "", "", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        player.tap("nt_dialog_later_ll");
        assertFalse(dialog.isShowing());
    }
}
