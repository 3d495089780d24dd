/*
 * Tests MainActivity through the test host. Each test starts the activity with player.start() and
 * reaches its methods by name with player.call. It judges each call by the value returned or by
 * the last message the game got under a given name. Some checks call the static helpers
 * AndroidUtils, FileHelper and EventUtil directly, once the activity has started.
 */
package com.zaltaza.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zaltaza.utils.FileHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.runner.Host;

/** The getters, exit paths and device utilities the game calls on MainActivity. */
public class MainActivityJobsTest extends Host {
    @Test
    public void gettersAnswerFromWhereTheCodeReadsThem() throws Exception {
        player.start();
        // no channel in the program answers the hero names, so the getters fall back
        assertEquals(-1, player.call("getHeroChannelId"));
        assertEquals("", player.call("getHeroChannelName"));
        assertNull(player.call("getHeroSubChannelID"));
        assertEquals("", player.call("getProjectId"));
        assertEquals("", player.call("getCustomParams", "key"));
        assertEquals("", player.call("getChannelSdkVersionName"));
        // Unlike the fallbacks above, these two getters answer with set values, so a change to the
        // bundled version or to the language setting changes these expectations.
        assertEquals("4.3.2", player.call("GetCalveRoVersion"));
        assertEquals("en-US", player.call("GetLanguage"));
    }

    @Test
    public void exitForceQuitsAndTheExitDialogComesThroughCallMethod() throws Exception {
        player.start();
        player.call("CallMethodWithActivity", "showExistDialog", "", "", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        player.call("exitForce");
        // The forced exit shows only as the empty OnSDKQuit message; the dialog opened above is
        // not checked again.
        assertEquals("", player.lastMessage("OnSDKQuit"));
    }

    @Test
    public void deviceUtilitiesReadTheDeviceAndTheAssets() throws Exception {
        player.start();
        int[] resolution = AndroidUtils.getResolution();
        assertTrue(resolution[0] > 0 && resolution[1] > 0);
        assertTrue(FileHelper.checkFileExists("SDKBuildType.txt"));
        assertEquals(FileHelper.getFileSize("SDKBuildType.txt"), FileHelper.readFileBytes("SDKBuildType.txt").length);
        // A file that is not there reads as null, not as an empty array.
        assertNull(FileHelper.readFileBytes("no-such-file"));

        // Order matters: the role id set here is the one getHardInfo puts into the event as
        // role_id.
        player.call("setRoleInfo", "{\"roleId\":\"42\",\"serverId\":\"7\",\"sumPay\":\"0\"}");
        JSONObject event = EventUtil.getHardInfo(new JSONObject(), "1", "start");
        assertEquals("42", event.getString("role_id"));
        assertEquals("start", event.getString("event_name"));
    }
}
