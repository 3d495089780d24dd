package com.calvero.client.nettool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltaza.tk.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import stubs.runner.Host;

/** The network tool checks the game's domains and the SDK's and uploads the report, where its switch is on. */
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

    @Test
    public void aStoppedCheckDoesNotStopLaterChecks() throws Exception {
        java.lang.reflect.Field gap = NetToolManager.class.getDeclaredField("lastClickTime"); // the 2 minutes between manual checks, kept by the process
        gap.setAccessible(true);
        AtomicLong lastCheck = (AtomicLong) gap.get(null);
        lastCheck.set(0);
        MainActivity main = player.start();
        main.StartNetTool("{\"isAuto\":false,\"areaId\":\"2\",\"domains\":{\"localhost\":\"game\"}}");
        shadowOf(Looper.getMainLooper()).idle(); // only its progress dialog comes up: the check is still running
        player.tap("header_close_rl");
        int uploads = server.requests.getOrDefault("api/log/upload", List.of()).size();

        lastCheck.set(0); // two minutes later
        player.call("StartNetTool", "{\"isAuto\":false,\"areaId\":\"2\",\"domains\":{\"localhost\":\"game\"}}");
        player.waitMs(1000);
        assertTrue(server.requests.get("api/log/upload").size() > uploads);
    }
}
