package com.calvero.client.nettool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.runner.Host;

/** Issue 11: the network tool checks the game's domains and the SDK's and uploads the report, where its switch is on. */
public class NetToolTest extends Host {
    @Test
    public void checksAndUploadsOnlyWhereTheSwitchIsOn() throws Exception {
        player.start();
        player.call("StartNetTool", "{\"isAuto\":false,\"areaId\":\"1\",\"domains\":{\"localhost\":\"game\"}}");
        assertFalse(server.requests.containsKey("api/log/upload"));

        player.call("StartNetTool", "{\"isAuto\":false,\"areaId\":\"2\",\"domains\":{\"localhost\":\"game\"}}");
        assertNotNull(ShadowDialog.getLatestDialog());
        player.waitMs(1000);
        assertTrue(server.requests.containsKey("api/log/upload"));
    }
}
