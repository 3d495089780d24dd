package com.calvero.client.ui.uploadlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.runner.Host;

/** Issue 11: the game asks for the logs to be uploaded; a second ask within 5 minutes is refused. */
public class UploadLogTest extends Host {
    @Test
    public void uploadsTheLogsOnceInFiveMinutes() throws Exception {
        player.start();
        player.call("SetUploadParam", "game", 5, 2);
        player.call("UploadLog", "{\"note\":\"x\"}");
        assertEquals("200", player.lastMessage("OnUploadLogCallBack"));
        assertTrue(server.uploads.stream().anyMatch(f -> f.get("path").equals("uout/other/upload/log")));

        player.call("UploadLog", "{\"note\":\"x\"}");
        assertEquals("3005", player.lastMessage("OnUploadLogCallBack"));
    }
}
